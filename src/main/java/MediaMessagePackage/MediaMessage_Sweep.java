package MediaMessagePackage;

import java.io.Serializable;

// Close and forget every media source that no media object uses.
public class MediaMessage_Sweep implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Carries no data. The message type alone is the request.
     */
    public MediaMessage_Sweep()
    {
    }
}
