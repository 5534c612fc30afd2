package MediaMessagePackage;

import java.io.Serializable;

// The main sound volume (0..1) of the sending client's media objects.
public class MediaMessage_MainSoundVolume implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Not clamped here. Sending -3 ends as volume 0.0 at the players.
     */
    private float m_MainSoundVolume;

    public MediaMessage_MainSoundVolume(float p_MainSoundVolume)
    {
        m_MainSoundVolume = p_MainSoundVolume;
    }

    public float getMainSoundVolume()
    {
        return m_MainSoundVolume;
    }
}
