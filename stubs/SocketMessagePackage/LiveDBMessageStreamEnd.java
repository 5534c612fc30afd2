// Stand-in for the outside network library: message that ends a stream regularly.
package SocketMessagePackage;

import java.io.Serializable;

public class LiveDBMessageStreamEnd implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_StreamID;

    //##########

    public LiveDBMessageStreamEnd(String p_StreamID)
    {
        m_StreamID = p_StreamID;
    }

    //##########

    public String getStreamID()
    {
        return m_StreamID;
    }
}
