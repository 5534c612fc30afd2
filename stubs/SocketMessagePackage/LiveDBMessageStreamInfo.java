// Stand-in for the outside network library: message that opens a stream (file name and media type).
package SocketMessagePackage;

import java.io.Serializable;

public class LiveDBMessageStreamInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_StreamID;
    private final String m_Remark;
    private final int m_DataType;

    //##########

    public LiveDBMessageStreamInfo(String p_StreamID, String p_Remark, int p_DataType)
    {
        m_StreamID = p_StreamID;
        m_Remark = p_Remark;
        m_DataType = p_DataType;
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

    public int getDataType()
    {
        return m_DataType;
    }

    // these streams are always handled by the application
    public boolean getInternalHandled()
    {
        return false;
    }
}
