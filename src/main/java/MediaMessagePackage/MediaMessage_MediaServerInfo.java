package MediaMessagePackage;

import java.awt.Dimension;

import java.io.Serializable;

// Sent to each client: the size of the media surface.
public class MediaMessage_MediaServerInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the surface frame's width and height, as the test checks.
     */
    private Dimension m_Size;

    public MediaMessage_MediaServerInfo(Dimension p_Size)
    {
        m_Size = p_Size;
    }

    public Dimension getSize()
    {
        return m_Size;
    }
}
