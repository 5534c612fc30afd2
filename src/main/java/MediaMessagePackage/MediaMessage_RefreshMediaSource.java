package MediaMessagePackage;

import java.io.Serializable;

// Asks a client to stream the file at its source string, stored under the file name; the client answers with a stream or MediaMessage_RefreshMediaSource_Error.
public class MediaMessage_RefreshMediaSource implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The name under which the server stores the file in the folder of its media type.
     */
    private String m_FileName;
    /**
     * A path on the client's side. The server only passes it back.
     */
    private String m_SourceString;

    public MediaMessage_RefreshMediaSource(String p_FileName, String p_SourceString)
    {
        m_FileName = p_FileName;
        m_SourceString = p_SourceString;
    }

    public String getFileName()
    {
        return m_FileName;
    }

    public String getSourceString()
    {
        return m_SourceString;
    }
}
