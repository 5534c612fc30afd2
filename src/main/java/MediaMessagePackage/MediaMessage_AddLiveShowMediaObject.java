/*
 * A Serializable message that carries one LiveShowMediaObjectDescription. The description is set
 * once in the constructor and read back unchanged through the getter.
 */
package MediaMessagePackage;

import GalriRa.LiveShowMediaObjectDescription;

import java.io.Serializable;

// A client adds a media object to the surface.
public class MediaMessage_AddLiveShowMediaObject implements Serializable
{
    /**
     * Fixed at 1. If the sender and the receiver disagree on it, Java deserialization fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private LiveShowMediaObjectDescription m_LiveShowMediaObjectDescription;

    public MediaMessage_AddLiveShowMediaObject(LiveShowMediaObjectDescription p_LiveShowMediaObjectDescription)
    {
        m_LiveShowMediaObjectDescription = p_LiveShowMediaObjectDescription;
    }

    public LiveShowMediaObjectDescription getLiveShowMediaObjectDescription()
    {
        return m_LiveShowMediaObjectDescription;
    }
}
