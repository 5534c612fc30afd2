// Stand-in for the outside network library: answers UDP probes so clients can find the server.
package ServerAutoDetectPackage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ServerAutoDetect_Server
{
    // answering socket per server ID
    private static final Map<String, DatagramSocket> s_Sockets = new HashMap<>();

    // answer per server ID, the latest server port and addition
    private static final Map<String, byte[]> s_Answers = new HashMap<>();

    //##########

    public static void startServerAutoDetect(String p_ServerID, String p_TaskID, String p_TaskName, int p_UDPPort, int p_ServerPort, String p_Addition, String p_Remark)
    {
        DatagramSocket o_Socket = null;
        String stringAnswer = p_TaskID + ";" + p_TaskName + ";" + p_ServerPort + ";" + (p_Addition == null ? "" : p_Addition);

        synchronized (s_Sockets)
        {
            s_Answers.put(p_ServerID, stringAnswer.getBytes(StandardCharsets.UTF_8));
            if (s_Sockets.containsKey(p_ServerID))
                return;
            try
            {
                o_Socket = new DatagramSocket(null);
                o_Socket.setReuseAddress(true);
                o_Socket.bind(new InetSocketAddress(p_UDPPort));
            }
            catch (IOException ex)
            {
                if (o_Socket != null)
                    o_Socket.close();
                System.err.println("ServerAutoDetect: cannot bind UDP port " + p_UDPPort + ": " + ex);
                return;
            }
            s_Sockets.put(p_ServerID, o_Socket);
        }

        startAnswer(o_Socket, p_ServerID);
    }

    public static void stopServerAutoDetect(String p_ServerID)
    {
        DatagramSocket o_Socket;

        synchronized (s_Sockets)
        {
            o_Socket = s_Sockets.remove(p_ServerID);
        }
        if (o_Socket != null)
            o_Socket.close();
    }

    //##########

    private static void startAnswer(DatagramSocket p_Socket, String p_ServerID)
    {
        Thread o_Thread = new Thread(() -> runAnswer(p_Socket, p_ServerID), "ServerAutoDetect " + p_Socket.getLocalPort());
        o_Thread.setDaemon(true);
        o_Thread.start();
    }

    // answers every received datagram until the socket is closed
    private static void runAnswer(DatagramSocket p_Socket, String p_ServerID)
    {
        DatagramPacket o_Request = new DatagramPacket(new byte[1024], 1024);

        while (!p_Socket.isClosed())
        {
            try
            {
                o_Request.setLength(1024);
                p_Socket.receive(o_Request);
                byte[] o_Answer;
                synchronized (s_Sockets)
                {
                    o_Answer = s_Answers.get(p_ServerID);
                }
                p_Socket.send(new DatagramPacket(o_Answer, o_Answer.length, o_Request.getSocketAddress()));
            }
            catch (IOException ex)
            {
            }
        }
    }
}
