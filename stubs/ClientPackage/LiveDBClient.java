// Stand-in for the outside network library: the server side of one client connection (sending side).
package ClientPackage;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

public class LiveDBClient
{
    private final Socket m_Socket;
    private final ObjectOutputStream m_ObjectOutputStream;
    private volatile boolean m_ClosedOnPurpose;

    //##########

    public LiveDBClient(Socket p_Socket) throws IOException
    {
        m_Socket = p_Socket;
        m_ObjectOutputStream = new ObjectOutputStream(p_Socket.getOutputStream());
        m_ObjectOutputStream.flush();
    }

    //##########

    public void sendMessage(Serializable p_Message)
    {
        synchronized (m_ObjectOutputStream)
        {
            try
            {
                m_ObjectOutputStream.writeObject(p_Message);
                m_ObjectOutputStream.reset();
                m_ObjectOutputStream.flush();
            }
            catch (IOException ex)
            {
                // the connection counts as broken, not as closed on purpose
                closeSocket();
            }
        }
    }

    public void close()
    {
        m_ClosedOnPurpose = true;
        closeSocket();
    }

    // true after close(): the kernel then reports status 3 instead of 8
    public boolean getClosedOnPurpose()
    {
        return m_ClosedOnPurpose;
    }

    private void closeSocket()
    {
        try
        {
            m_Socket.close();
        }
        catch (IOException ex)
        {
        }
    }
}
