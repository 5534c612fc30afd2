// Stand-in for the outside network library: one block of data of an open stream.
package SocketMessagePackage;

import java.io.Serializable;

public class LiveDBMessageStreamPackage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_StreamID;
    private final byte[] m_Data;

    //##########

    public LiveDBMessageStreamPackage(String p_StreamID, byte[] p_Data)
    {
        m_StreamID = p_StreamID;
        m_Data = p_Data;
    }

    //##########

    public String getStreamID()
    {
        return m_StreamID;
    }

    public byte[] getData()
    {
        return m_Data;
    }
}
