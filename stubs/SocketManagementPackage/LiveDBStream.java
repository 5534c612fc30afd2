// Stand-in for the outside network library: an incoming stream of one client connection.
package SocketManagementPackage;

import SocketMessagePackage.LiveDBMessageStreamInfo;

import java.io.OutputStream;
import java.util.function.BiConsumer;

public class LiveDBStream
{
    private final LiveDBMessageStreamInfo m_StreamInfo;

    // supplied by the kernel: sends the cancel message and ends the stream once
    private final BiConsumer<LiveDBStream, String> m_CancelHandler;

    private volatile OutputStream m_OutputStream;

    //##########

    public LiveDBStream(LiveDBMessageStreamInfo p_StreamInfo, BiConsumer<LiveDBStream, String> p_CancelHandler)
    {
        m_StreamInfo = p_StreamInfo;
        m_CancelHandler = p_CancelHandler;
    }

    //##########

    public String getStreamID()
    {
        return m_StreamInfo.getStreamID();
    }

    public String getRemark()
    {
        return m_StreamInfo.getRemark();
    }

    public int getDataType()
    {
        return m_StreamInfo.getDataType();
    }

    public boolean getInternalHandled()
    {
        return m_StreamInfo.getInternalHandled();
    }

    public OutputStream getOutputStream()
    {
        return m_OutputStream;
    }

    public void setOutputStream(OutputStream p_OutputStream)
    {
        m_OutputStream = p_OutputStream;
    }

    //##########

    public void cancel(String p_Remark)
    {
        m_CancelHandler.accept(this, p_Remark);
    }
}
