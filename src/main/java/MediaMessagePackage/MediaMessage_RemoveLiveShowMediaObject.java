/*
 * Wraps the full description of the object, set once by the constructor and returned unchanged by
 * the getter. The message holds no other field.
 */
package MediaMessagePackage;

import GalriRa.LiveShowMediaObjectDescription;

import java.io.Serializable;

// A client removes a media object (found by producer and ID).
public class MediaMessage_RemoveLiveShowMediaObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    private LiveShowMediaObjectDescription m_LiveShowMediaObjectDescription;

    public MediaMessage_RemoveLiveShowMediaObject(LiveShowMediaObjectDescription p_LiveShowMediaObjectDescription)
    {
        m_LiveShowMediaObjectDescription = p_LiveShowMediaObjectDescription;
    }

    public LiveShowMediaObjectDescription getLiveShowMediaObjectDescription()
    {
        return m_LiveShowMediaObjectDescription;
    }
}
