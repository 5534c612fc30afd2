/*
 * Wraps one float, fixed at construction, in a Serializable message. The class itself does not
 * clamp it to the 0..1 range.
 */
package MediaMessagePackage;

import java.io.Serializable;

// The main transparency (0..1) of the sending client's media objects.
public class MediaMessage_MainTransparency implements Serializable
{
    private static final long serialVersionUID = 1L;

    private float m_MainTransparency;

    public MediaMessage_MainTransparency(float p_MainTransparency)
    {
        m_MainTransparency = p_MainTransparency;
    }

    public float getMainTransparency()
    {
        return m_MainTransparency;
    }
}
