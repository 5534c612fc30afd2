package MediaMessagePackage;

import java.io.Serializable;

// A client's answer to MediaMessage_RefreshMediaSource: it cannot send the file.
public class MediaMessage_RefreshMediaSource_Error implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Names the pending request that the refusal ends, so a later change asks again.
     */
    private String m_FileName;

    public MediaMessage_RefreshMediaSource_Error(String p_FileName)
    {
        m_FileName = p_FileName;
    }

    public String getFileName()
    {
        return m_FileName;
    }
}
