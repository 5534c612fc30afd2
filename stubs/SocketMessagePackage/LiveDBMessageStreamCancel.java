// Stand-in for the outside network library: message that cancels a stream (sent both ways).
package SocketMessagePackage;

import java.io.Serializable;

public class LiveDBMessageStreamCancel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_StreamID;
    private final String m_Remark;

    //##########

    public LiveDBMessageStreamCancel(String p_StreamID, String p_Remark)
    {
        m_StreamID = p_StreamID;
        m_Remark = p_Remark;
    }

    //##########

    public String getStreamID()
    {
        return m_StreamID;
    }

    public String getRemark()
    {
        return m_Remark;
    }
}
