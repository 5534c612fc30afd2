package MediaMessagePackage;

import java.io.Serializable;

// End the server, or restart it with the same addition.
public class MediaMessage_Shutdown implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * True starts a new instance with the same addition, then ends this one.
     */
    private boolean m_Restart;

    public MediaMessage_Shutdown(boolean p_Restart)
    {
        m_Restart = p_Restart;
    }

    public boolean getRestart()
    {
        return m_Restart;
    }
}
