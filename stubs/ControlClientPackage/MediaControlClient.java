// Stand-in for the control client (the host program on other machines that drives the media
// server, not rebuilt here): connects to the server, sends the media messages typed as commands
// and answers the server's file requests. Run it next to a running server with
//   java -cp target/LiveShow_MediaServer.jar ControlClientPackage.MediaControlClient [host] [port]
// and type "help" for the commands.
package ControlClientPackage;

import GalriRa.LiveShowMediaObjectDescription;
import GalriRa.MediaObject_PlayStatus;
import GalriRa.MediaSource;

import MediaMessagePackage.MediaMessage_AddLiveShowMediaObject;
import MediaMessagePackage.MediaMessage_MainSoundVolume;
import MediaMessagePackage.MediaMessage_MainTransparency;
import MediaMessagePackage.MediaMessage_MediaObjectChanged;
import MediaMessagePackage.MediaMessage_MediaServerInfo;
import MediaMessagePackage.MediaMessage_PlayStatus;
import MediaMessagePackage.MediaMessage_RefreshMediaSource;
import MediaMessagePackage.MediaMessage_RefreshMediaSource_Error;
import MediaMessagePackage.MediaMessage_RemoveLiveShowMediaObject;
import MediaMessagePackage.MediaMessage_Shutdown;
import MediaMessagePackage.MediaMessage_Sweep;
import MediaMessagePackage.MediaMessage_VideoAnanlyzerResult;

import MediaPlayerPackage.FFmpegVideoAnalyzer;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamCancel;
import SocketMessagePackage.LiveDBMessageStreamEnd;
import SocketMessagePackage.LiveDBMessageStreamInfo;
import SocketMessagePackage.LiveDBMessageStreamPackage;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MediaControlClient
{
    private static final int CHUNKSIZE = 65536;
    private static final int DETECTPORT = 15109;
    private static final String USAGE = String.join("\n",
        "add <producer> <id> <file> [x y w h]",
        "change <producer> <id> [file] [x y w h]",
        "remove <producer> <id>",
        "play <producer> <id> <on|off> [framePosition]",
        "transparency <0..1> | volume <0..1> | sweep | shutdown | restart",
        "send <file> <name> | refuse | detect | quit");

    private final String m_Host;
    private final Socket m_Socket;
    private final ObjectOutputStream m_Output;
    private final ObjectInputStream m_Input;
    private final BlockingQueue<String> m_Received = new LinkedBlockingQueue<>();
    private final Map<String, LiveShowMediaObjectDescription> m_Descriptions = new HashMap<>();
    // IDs of the objects of each producer that are switched on
    private final Map<String, Set<String>> m_Playing = new HashMap<>();
    // stream IDs the server canceled
    private final Set<String> m_Canceled = ConcurrentHashMap.newKeySet();
    private volatile boolean m_RefuseNext;
    private volatile boolean m_Closed;
    private volatile boolean m_ExitOnClose;

    //##########

    public MediaControlClient(String p_Host, int p_Port) throws IOException
    {
        m_Host = p_Host;
        m_Socket = new Socket(p_Host, p_Port);
        m_Output = new ObjectOutputStream(m_Socket.getOutputStream());
        m_Output.flush();
        send(new LiveDBConnectionDescription(UUID.randomUUID().toString(), "MediaControlClient", "1.0", ""));
        m_Input = new ObjectInputStream(m_Socket.getInputStream());

        Thread o_Thread = new Thread(this::runReader, "MediaControlClient reader");
        o_Thread.setDaemon(true);
        o_Thread.start();
    }

    public static void main(String[] args) throws IOException
    {
        String stringHost = (args.length > 0) ? args[0] : "127.0.0.1";
        int intPort = (args.length > 1) ? Integer.parseInt(args[1]) : 15110;

        MediaControlClient o_Client = new MediaControlClient(stringHost, intPort);
        o_Client.m_ExitOnClose = true;
        System.out.println("connected to " + stringHost + ":" + intPort + ", type help");

        BufferedReader o_Reader = new BufferedReader(new InputStreamReader(System.in));
        String stringLine;
        while ((stringLine = o_Reader.readLine()) != null)
        {
            String stringResult = o_Client.command(stringLine);
            if (!stringResult.isEmpty())
                System.out.println(stringResult);
            if (o_Client.m_Closed)
                break;
        }
        o_Client.close();
    }

    //##########

    // the next line printed for a server message, null after the timeout
    public String nextReceived(long p_TimeoutMillis) throws InterruptedException
    {
        return m_Received.poll(p_TimeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void close() throws IOException
    {
        m_Closed = true;
        m_Socket.close();
    }

    // runs one command line and returns what it did (or the usage, or an error)
    public String command(String p_Line)
    {
        String[] o_Words = p_Line.trim().split("\\s+");
        String stringCommand = o_Words[0].toLowerCase();
        if (stringCommand.isEmpty())
            return "";
        try
        {
            switch (stringCommand)
            {
                case "add":
                    return add(o_Words);
                case "change":
                    return change(o_Words);
                case "remove":
                    send(new MediaMessage_RemoveLiveShowMediaObject(getDescription(o_Words[1], o_Words[2])));
                    getPlaying(o_Words[1]).remove(o_Words[2]);
                    return "sent RemoveLiveShowMediaObject " + o_Words[1] + "/" + o_Words[2];
                case "play":
                    return play(o_Words);
                case "transparency":
                    send(new MediaMessage_MainTransparency(Float.parseFloat(o_Words[1])));
                    return "sent MainTransparency " + o_Words[1];
                case "volume":
                    send(new MediaMessage_MainSoundVolume(Float.parseFloat(o_Words[1])));
                    return "sent MainSoundVolume " + o_Words[1];
                case "sweep":
                    send(new MediaMessage_Sweep());
                    return "sent Sweep";
                case "shutdown":
                case "restart":
                    send(new MediaMessage_Shutdown(stringCommand.equals("restart")));
                    return "sent Shutdown restart=" + stringCommand.equals("restart");
                case "send":
                    String stringStreamID = UUID.randomUUID().toString();
                    long longBytes = streamFile(stringStreamID, new File(o_Words[1]), o_Words[2]);
                    return "sent " + o_Words[1] + " as " + o_Words[2] + ", stream " + stringStreamID + ", " + longBytes + " bytes";
                case "refuse":
                    m_RefuseNext = true;
                    return "the next file request is refused";
                case "detect":
                    return detect();
                case "quit":
                    close();
                    return "closed";
                case "help":
                    return USAGE;
                default:
                    return "unknown command\n" + USAGE;
            }
        }
        catch (ArrayIndexOutOfBoundsException | NumberFormatException ex)
        {
            return USAGE;
        }
        catch (IOException ex)
        {
            return "error: " + ex;
        }
    }

    //########## Commands

    private String add(String[] p_Words) throws IOException
    {
        LiveShowMediaObjectDescription o_Description = new LiveShowMediaObjectDescription();
        o_Description.setID(p_Words[2]);
        o_Description.setProducer(p_Words[1]);
        o_Description.setFrameStart(0);
        o_Description.setFrameLength(Long.MAX_VALUE / 2);
        setFile(o_Description, new File(p_Words[3]));
        if (p_Words.length >= 8)
            setPosition(o_Description, p_Words, 4);
        synchronized (m_Descriptions)
        {
            m_Descriptions.put(p_Words[1] + "/" + p_Words[2], o_Description);
        }
        send(new MediaMessage_AddLiveShowMediaObject(o_Description));
        return "sent AddLiveShowMediaObject " + describe(o_Description);
    }

    private String change(String[] p_Words) throws IOException
    {
        LiveShowMediaObjectDescription o_Description = getDescription(p_Words[1], p_Words[2]);
        int intArgs = p_Words.length - 3;
        if ((intArgs == 1) || (intArgs == 5))
            setFile(o_Description, new File(p_Words[3]));
        if (intArgs >= 4)
            setPosition(o_Description, p_Words, p_Words.length - 4);
        send(new MediaMessage_MediaObjectChanged(o_Description));
        return "sent MediaObjectChanged " + describe(o_Description);
    }

    // the status holds every object of the producer that is on, the named one with its new state
    private String play(String[] p_Words) throws IOException
    {
        boolean boolOn = p_Words[3].equalsIgnoreCase("on");
        MediaObject_PlayStatus o_Status = new MediaObject_PlayStatus();
        o_Status.setFramePosition((p_Words.length > 4) ? Long.parseLong(p_Words[4]) : 0);
        Set<String> o_Playing = getPlaying(p_Words[1]);
        o_Playing.add(p_Words[2]);
        for (String stringID : o_Playing)
        {
            MediaObject_PlayStatus.ObjectPlayStatus o_ObjectStatus = new MediaObject_PlayStatus.ObjectPlayStatus(stringID);
            o_ObjectStatus.setIsPlaying(boolOn || !stringID.equals(p_Words[2]), false);
            o_Status.addObjectPlayStatus(o_ObjectStatus);
        }
        if (!boolOn)
            o_Playing.remove(p_Words[2]);
        send(new MediaMessage_PlayStatus(p_Words[1], o_Status));
        return "sent PlayStatus " + p_Words[1] + "/" + p_Words[2] + " playing=" + boolOn + " frame=" + o_Status.getFramePosition();
    }

    private String detect() throws IOException
    {
        StringBuilder o_Result = new StringBuilder();
        try (DatagramSocket o_Socket = new DatagramSocket())
        {
            byte[] o_Probe = "MediaControlClient".getBytes(StandardCharsets.UTF_8);
            o_Socket.send(new DatagramPacket(o_Probe, o_Probe.length, InetAddress.getByName(m_Host), DETECTPORT));
            long longEnd = System.currentTimeMillis() + 1000;
            byte[] o_Buffer = new byte[1024];
            while (System.currentTimeMillis() < longEnd)
            {
                DatagramPacket o_Answer = new DatagramPacket(o_Buffer, o_Buffer.length);
                o_Socket.setSoTimeout((int) Math.max(1, longEnd - System.currentTimeMillis()));
                try
                {
                    o_Socket.receive(o_Answer);
                }
                catch (SocketTimeoutException ex)
                {
                    break;
                }
                if (o_Result.length() > 0)
                    o_Result.append('\n');
                o_Result.append("detect answer from ").append(o_Answer.getSocketAddress()).append(": ")
                    .append(new String(o_Answer.getData(), 0, o_Answer.getLength(), StandardCharsets.UTF_8));
            }
        }
        return (o_Result.length() > 0) ? o_Result.toString() : "detect: no answer";
    }

    //########## Descriptions

    // the remembered description, or a new one with only producer and ID
    private LiveShowMediaObjectDescription getDescription(String p_Producer, String p_ID)
    {
        synchronized (m_Descriptions)
        {
            LiveShowMediaObjectDescription o_Description = m_Descriptions.get(p_Producer + "/" + p_ID);
            if (o_Description == null)
            {
                o_Description = new LiveShowMediaObjectDescription();
                o_Description.setProducer(p_Producer);
                o_Description.setID(p_ID);
            }
            return o_Description;
        }
    }

    private Set<String> getPlaying(String p_Producer)
    {
        return m_Playing.computeIfAbsent(p_Producer, stringProducer -> new LinkedHashSet<>());
    }

    private static void setFile(LiveShowMediaObjectDescription p_Description, File p_File)
    {
        p_Description.setSourceName(p_File.getName());
        p_Description.setSourceString(p_File.getAbsolutePath());
        p_Description.setCheckSum(MediaSource.calculateCheckSum(p_File));
        p_Description.setMediaType(MediaSource.autoDetectMediaType(p_File.getName()));
    }

    private static void setPosition(LiveShowMediaObjectDescription p_Description, String[] p_Words, int p_Index)
    {
        p_Description.setMediaRelativePositionSize(new Rectangle2D.Double(Double.parseDouble(p_Words[p_Index]),
            Double.parseDouble(p_Words[p_Index + 1]), Double.parseDouble(p_Words[p_Index + 2]), Double.parseDouble(p_Words[p_Index + 3])));
    }

    private static String describe(LiveShowMediaObjectDescription p_Description)
    {
        Rectangle2D.Double o_Rect = p_Description.getMediaRelativePositionSize();
        return p_Description.getProducer() + "/" + p_Description.getID() + " " + p_Description.getSourceName() + " type "
            + p_Description.getMediaType() + " at " + o_Rect.x + " " + o_Rect.y + " " + o_Rect.width + " " + o_Rect.height;
    }

    //########## Wire

    private void send(Serializable p_Message) throws IOException
    {
        if (m_Closed)
            throw new IOException("not connected");
        synchronized (m_Output)
        {
            m_Output.writeObject(p_Message);
            m_Output.reset();
            m_Output.flush();
        }
    }

    // streams the file under the given name, stops early when the server cancels; returns the bytes sent
    private long streamFile(String p_StreamID, File p_File, String p_Name) throws IOException
    {
        long longBytes = 0;
        try (InputStream o_Input = new FileInputStream(p_File))
        {
            send(new LiveDBMessageStreamInfo(p_StreamID, p_Name, MediaSource.autoDetectMediaType(p_Name)));
            byte[] o_Buffer = new byte[CHUNKSIZE];
            int intRead;
            while ((intRead = o_Input.read(o_Buffer)) > 0)
            {
                if (m_Canceled.contains(p_StreamID))
                    return longBytes;
                send(new LiveDBMessageStreamPackage(p_StreamID, Arrays.copyOf(o_Buffer, intRead)));
                longBytes += intRead;
            }
            send(new LiveDBMessageStreamEnd(p_StreamID));
        }
        return longBytes;
    }

    private void report(String p_Line)
    {
        System.out.println(p_Line);
        m_Received.add(p_Line);
    }

    private void runReader()
    {
        try
        {
            while (true)
            {
                Object o_Message;
                try
                {
                    o_Message = m_Input.readObject();
                }
                catch (ClassNotFoundException ex)
                {
                    report("unknown message: " + ex.getMessage());
                    continue;
                }
                parse(o_Message);
            }
        }
        catch (IOException ex)
        {
            if (!m_Closed)
                report("connection closed by server");
        }
        m_Closed = true;
        if (m_ExitOnClose)
            System.exit(0);
    }

    private void parse(Object p_Message) throws IOException
    {
        if (p_Message instanceof MediaMessage_MediaServerInfo)
        {
            Dimension o_Size = ((MediaMessage_MediaServerInfo) p_Message).getSize();
            report("MediaServerInfo " + o_Size.width + "x" + o_Size.height);
        }
        else if (p_Message instanceof MediaMessage_RefreshMediaSource)
        {
            MediaMessage_RefreshMediaSource o_Request = (MediaMessage_RefreshMediaSource) p_Message;
            String stringLine = "RefreshMediaSource " + o_Request.getFileName() + " " + o_Request.getSourceString() + " -> ";
            File o_File = new File(String.valueOf(o_Request.getSourceString()));
            if (m_RefuseNext || !o_File.isFile())
            {
                boolean boolRefused = m_RefuseNext;
                m_RefuseNext = false;
                send(new MediaMessage_RefreshMediaSource_Error(o_Request.getFileName()));
                report(stringLine + (boolRefused ? "refused" : "file missing"));
                return;
            }
            // streamed by its own thread, so that a cancel can still be read meanwhile
            Thread o_Thread = new Thread(() ->
            {
                try
                {
                    report(stringLine + "streamed " + streamFile(UUID.randomUUID().toString(), o_File, o_Request.getFileName()) + " bytes");
                }
                catch (IOException ex)
                {
                    report(stringLine + "stream failed: " + ex);
                }
            }, "MediaControlClient stream");
            o_Thread.setDaemon(true);
            o_Thread.start();
        }
        else if (p_Message instanceof LiveDBMessageStreamCancel)
        {
            LiveDBMessageStreamCancel o_Cancel = (LiveDBMessageStreamCancel) p_Message;
            m_Canceled.add(o_Cancel.getStreamID());
            report("StreamCancel " + o_Cancel.getStreamID() + " " + o_Cancel.getRemark());
        }
        else if (p_Message instanceof MediaMessage_VideoAnanlyzerResult)
        {
            FFmpegVideoAnalyzer.VideoAnalyzerResult o_Result = ((MediaMessage_VideoAnanlyzerResult) p_Message).getVideoAnalyzerResult();
            report("VideoAnalyzerResult " + o_Result.getFileName() + " " + o_Result.getComputerName()
                + " ok=" + o_Result.getVideoOK() + " " + o_Result.getRemark());
        }
        else
        {
            report("message " + ((p_Message == null) ? "null" : p_Message.getClass().getName()));
        }
    }
}
