/*
 * A Serializable message that holds a single LiveShowMediaObjectDescription. It is set only in the
 * constructor, so the receiver reads the changed object's full description through the getter.
 */
package MediaMessagePackage;

import GalriRa.LiveShowMediaObjectDescription;

import java.io.Serializable;

// A client changed the layout, sound or source of a media object.
public class MediaMessage_MediaObjectChanged implements Serializable
{
    /**
     * Kept at 1 so that both ends of the stream agree on the class form.
     */
    private static final long serialVersionUID = 1L;

    private LiveShowMediaObjectDescription m_LiveShowMediaObjectDescription;

    public MediaMessage_MediaObjectChanged(LiveShowMediaObjectDescription p_LiveShowMediaObjectDescription)
    {
        m_LiveShowMediaObjectDescription = p_LiveShowMediaObjectDescription;
    }

    public LiveShowMediaObjectDescription getLiveShowMediaObjectDescription()
    {
        return m_LiveShowMediaObjectDescription;
    }
}
