// Stand-in for the outside network library: the server kernel (TCP listening, one reader thread
// per client, listener events and incoming streams).
package ServerKernelPackage;

import ClientPackage.LiveDBClient;
import SocketManagementPackage.LiveDBStream;
import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamCancel;
import SocketMessagePackage.LiveDBMessageStreamEnd;
import SocketMessagePackage.LiveDBMessageStreamInfo;
import SocketMessagePackage.LiveDBMessageStreamPackage;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class LiveDBServerKernel
{
    private static final String REMARK_NOOUTPUTSTREAM = "No output stream for the stream";

    private static final ArrayList<LiveDBServerKernelListener> s_Listeners = new ArrayList<>();

    // open streams and reader thread of every connected client
    private static final Map<LiveDBClient, Map<String, LiveDBStream>> s_Streams = new LinkedHashMap<>();
    private static final Map<LiveDBClient, Thread> s_Threads = new LinkedHashMap<>();
    private static final Object s_SyncClients = new Object();

    private static final Object s_SyncServer = new Object();
    private static ServerSocket s_ServerSocket;

    private static volatile int s_ConnectionStatus = 0;
    private static volatile PrintStream s_LogEventOutput;
    private static long s_WatchdogConnection_Time;
    private static long s_WatchdogConnectionLost_Time;

    //########## Listeners

    public static void addLiveDBServerKernelListener(LiveDBServerKernelListener p_Listener)
    {
        synchronized (s_Listeners)
        {
            s_Listeners.add(p_Listener);
        }
    }

    public static void removeLiveDBServerKernelListener(LiveDBServerKernelListener p_Listener)
    {
        synchronized (s_Listeners)
        {
            s_Listeners.remove(p_Listener);
        }
    }

    private static ArrayList<LiveDBServerKernelListener> getListeners()
    {
        synchronized (s_Listeners)
        {
            return new ArrayList<>(s_Listeners);
        }
    }

    // calls every listener in order; a failing listener is printed and does not stop the others
    private static void fire(Consumer<LiveDBServerKernelListener> p_Call)
    {
        for (LiveDBServerKernelListener o_Listener : getListeners())
        {
            try
            {
                p_Call.accept(o_Listener);
            }
            catch (RuntimeException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    //########## Settings

    public static void setLogEventOutput(PrintStream p_LogEventOutput)
    {
        s_LogEventOutput = p_LogEventOutput;
    }

    public static void setWatchdogConnection_Time(long p_Time)
    {
        s_WatchdogConnection_Time = p_Time;
    }

    public static void setWatchdogConnectionLost_Time(long p_Time)
    {
        s_WatchdogConnectionLost_Time = p_Time;
    }

    public static int getConnectionStatus()
    {
        return s_ConnectionStatus;
    }

    private static void log(String p_Text)
    {
        PrintStream o_Output = s_LogEventOutput;
        if (o_Output != null)
            o_Output.println("LiveDBServerKernel: " + p_Text);
    }

    private static void setServerStatus(int p_Status)
    {
        s_ConnectionStatus = p_Status;
        fire(o -> o.eventServerConnectionStatus(p_Status));
    }

    //########## Server

    public static void connectServer(String p_IP, int p_Port, String p_ServerID, String p_TaskID, String p_ServerName, String p_Remark, String p_SoftwareVersion)
    {
        IOException o_BindError = null;

        synchronized (s_SyncServer)
        {
            closeServerSocket();
            try
            {
                InetAddress o_Address = (p_IP == null || p_IP.isEmpty()) ? null : InetAddress.getByName(p_IP);
                s_ServerSocket = new ServerSocket(p_Port, 50, o_Address);
                startAccept(s_ServerSocket);
            }
            catch (IOException ex)
            {
                o_BindError = ex;
            }
        }

        if (o_BindError != null)
        {
            log("cannot listen on port " + p_Port + ": " + o_BindError);
            s_ConnectionStatus = 6;
            IOException o_Error = o_BindError;
            fire(o -> o.eventServerError(o_Error, p_Remark));
            setServerStatus(6);
            return;
        }

        log("listening on port " + p_Port);
        setServerStatus(2);
    }

    // p_CloseClients and p_ShutdownFlag are not used; waits up to p_WaitMillis for the clients' reports
    public static void destruct(boolean p_CloseClients, int p_ShutdownFlag, long p_WaitMillis)
    {
        ArrayList<LiveDBClient> o_Clients;
        ArrayList<Thread> o_Threads;

        synchronized (s_SyncServer)
        {
            closeServerSocket();
        }
        synchronized (s_SyncClients)
        {
            o_Clients = new ArrayList<>(s_Threads.keySet());
            o_Threads = new ArrayList<>(s_Threads.values());
        }
        for (LiveDBClient o_Client : o_Clients)
            o_Client.close();

        long longEnd = System.currentTimeMillis() + p_WaitMillis;
        for (Thread o_Thread : o_Threads)
        {
            long longLeft = longEnd - System.currentTimeMillis();
            if (longLeft <= 0)
                break;
            if (o_Thread == Thread.currentThread())
                continue;
            try
            {
                o_Thread.join(longLeft);
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }

        log("closed");
        setServerStatus(9);
    }

    private static void closeServerSocket()
    {
        if (s_ServerSocket == null)
            return;
        try
        {
            s_ServerSocket.close();
        }
        catch (IOException ex)
        {
        }
        s_ServerSocket = null;
    }

    private static void startAccept(ServerSocket p_ServerSocket)
    {
        Thread o_Thread = new Thread(() -> runAccept(p_ServerSocket), "LiveDBServerKernel accept");
        o_Thread.setDaemon(true);
        o_Thread.start();
    }

    private static void runAccept(ServerSocket p_ServerSocket)
    {
        while (!p_ServerSocket.isClosed())
        {
            try
            {
                Socket o_Socket = p_ServerSocket.accept();
                try
                {
                    startConnection(o_Socket);
                }
                catch (IOException ex)
                {
                    o_Socket.close();
                }
            }
            catch (IOException ex)
            {
                if (!p_ServerSocket.isClosed())
                    log("accept failed: " + ex);
            }
        }
    }

    //########## Connections

    private static void startConnection(Socket p_Socket) throws IOException
    {
        LiveDBClient o_Client = new LiveDBClient(p_Socket);
        Thread o_Thread = new Thread(() -> runConnection(o_Client, p_Socket), "LiveDBClient " + p_Socket.getRemoteSocketAddress());
        o_Thread.setDaemon(true);
        synchronized (s_SyncClients)
        {
            s_Streams.put(o_Client, new HashMap<>());
            s_Threads.put(o_Client, o_Thread);
        }
        o_Thread.start();
    }

    private static void runConnection(LiveDBClient p_Client, Socket p_Socket)
    {
        boolean boolAdded = false;
        int intStatus = 8;

        try
        {
            ObjectInputStream o_Input = new ObjectInputStream(p_Socket.getInputStream());
            if (!verifyClient(o_Input.readObject()))
                return;

            boolAdded = true;
            log("client added: " + p_Socket.getRemoteSocketAddress());
            fire(o -> o.eventServerLiveDBClientAdded(p_Client));
            fire(o -> o.eventClientConnectionStatus(p_Client, 2));

            while (true)
            {
                try
                {
                    parseObject(p_Client, o_Input.readObject());
                }
                catch (ClassNotFoundException ex)
                {
                    fire(o -> o.eventClientMessageReadUnknown(p_Client));
                }
            }
        }
        catch (EOFException ex)
        {
            intStatus = 3;
        }
        catch (Exception ex)
        {
            if (p_Client.getClosedOnPurpose())
                intStatus = 3;
        }
        finally
        {
            closeConnection(p_Client, boolAdded, intStatus);
        }
    }

    private static boolean verifyClient(Object p_Object)
    {
        if (!(p_Object instanceof LiveDBConnectionDescription))
            return false;

        LiveDBConnectionDescription o_Description = (LiveDBConnectionDescription) p_Object;
        for (LiveDBServerKernelListener o_Listener : getListeners())
        {
            if (!o_Listener.verifyClientSoftwareVersion(o_Description, o_Description.getSoftwareVersion()))
                return false;
            if (!o_Listener.verifyClientLicense(o_Description, o_Description.getLicense()))
                return false;
        }
        return true;
    }

    private static void closeConnection(LiveDBClient p_Client, boolean p_Added, int p_Status)
    {
        p_Client.close();

        ArrayList<LiveDBStream> o_Streams;
        synchronized (s_SyncClients)
        {
            o_Streams = new ArrayList<>(s_Streams.get(p_Client).values());
        }
        for (LiveDBStream o_Stream : o_Streams)
            endStream(p_Client, o_Stream, false, false, true, null);

        synchronized (s_SyncClients)
        {
            s_Streams.remove(p_Client);
            s_Threads.remove(p_Client);
        }

        if (!p_Added)
            return;
        log("client removed, status " + p_Status);
        fire(o -> o.eventClientConnectionStatus(p_Client, p_Status));
        fire(o -> o.eventServerLiveDBClientRemoved(p_Client));
    }

    private static void parseObject(LiveDBClient p_Client, Object p_Object)
    {
        if (p_Object instanceof LiveDBMessageStreamInfo)
        {
            LiveDBMessageStreamInfo o_Info = (LiveDBMessageStreamInfo) p_Object;
            LiveDBStream o_Stream = new LiveDBStream(o_Info, (o_Canceled, stringRemark) -> cancelStream(p_Client, o_Canceled, stringRemark));
            synchronized (s_SyncClients)
            {
                s_Streams.get(p_Client).put(o_Info.getStreamID(), o_Stream);
            }
            fire(o -> o.parseMessageIncomingStreamStart(p_Client, o_Stream, o_Info));
        }
        else if (p_Object instanceof LiveDBMessageStreamPackage)
        {
            LiveDBMessageStreamPackage o_Package = (LiveDBMessageStreamPackage) p_Object;
            LiveDBStream o_Stream = getStream(p_Client, o_Package.getStreamID());
            if (o_Stream == null)
                return;

            OutputStream o_Output = o_Stream.getOutputStream();
            if (o_Output == null)
            {
                o_Stream.cancel(REMARK_NOOUTPUTSTREAM);
                return;
            }
            try
            {
                o_Output.write(o_Package.getData());
            }
            catch (IOException ex)
            {
                o_Stream.cancel(ex.getMessage());
                return;
            }
            fire(o -> o.parseMessageIncomingStreamPackage(p_Client, o_Stream, o_Package.getData().length));
        }
        else if (p_Object instanceof LiveDBMessageStreamEnd)
        {
            LiveDBStream o_Stream = getStream(p_Client, ((LiveDBMessageStreamEnd) p_Object).getStreamID());
            if (o_Stream != null)
                endStream(p_Client, o_Stream, true, false, false, null);
        }
        else if (p_Object instanceof LiveDBMessageStreamCancel)
        {
            LiveDBMessageStreamCancel o_Cancel = (LiveDBMessageStreamCancel) p_Object;
            LiveDBStream o_Stream = getStream(p_Client, o_Cancel.getStreamID());
            if (o_Stream != null)
                endStream(p_Client, o_Stream, false, true, false, o_Cancel.getRemark());
        }
        else if (p_Object instanceof Serializable)
        {
            fire(o -> o.parseMessage(p_Client, (Serializable) p_Object));
        }
    }

    //########## Streams

    public static void createIncomingStream(LiveDBClient p_Client, LiveDBMessageStreamInfo p_StreamInfo, OutputStream p_OutputStream) throws Exception
    {
        LiveDBStream o_Stream = getStream(p_Client, p_StreamInfo.getStreamID());
        if (o_Stream == null)
            throw new Exception("No open stream " + p_StreamInfo.getStreamID());
        o_Stream.setOutputStream(p_OutputStream);
    }

    private static LiveDBStream getStream(LiveDBClient p_Client, String p_StreamID)
    {
        synchronized (s_SyncClients)
        {
            Map<String, LiveDBStream> o_Streams = s_Streams.get(p_Client);
            return (o_Streams == null) ? null : o_Streams.get(p_StreamID);
        }
    }

    // true only for the one caller that takes the stream out of the client's open streams
    private static boolean removeStream(LiveDBClient p_Client, LiveDBStream p_Stream)
    {
        synchronized (s_SyncClients)
        {
            Map<String, LiveDBStream> o_Streams = s_Streams.get(p_Client);
            return (o_Streams != null) && o_Streams.remove(p_Stream.getStreamID(), p_Stream);
        }
    }

    private static void endStream(LiveDBClient p_Client, LiveDBStream p_Stream, boolean p_EndOfStream, boolean p_Canceled, boolean p_Error, String p_Remark)
    {
        if (removeStream(p_Client, p_Stream))
            fire(o -> o.parseMessageIncomingStreamEnd(p_Client, p_Stream, p_EndOfStream, p_Canceled, p_Error, p_Remark));
    }

    private static void cancelStream(LiveDBClient p_Client, LiveDBStream p_Stream, String p_Remark)
    {
        if (!removeStream(p_Client, p_Stream))
            return;
        p_Client.sendMessage(new LiveDBMessageStreamCancel(p_Stream.getStreamID(), p_Remark));
        fire(o -> o.parseMessageIncomingStreamEnd(p_Client, p_Stream, false, true, false, p_Remark));
    }
}
