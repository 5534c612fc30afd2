/*
 * A Serializable message that pairs a producer string with one MediaObject_PlayStatus. Both are
 * set once in the constructor and only read back through the getters. The producer value is not
 * checked here.
 */
package MediaMessagePackage;

import GalriRa.MediaObject_PlayStatus;

import java.io.Serializable;

// The play status of all media objects of a producer ("vip" or "jingle").
public class MediaMessage_PlayStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String m_Producer;
    private MediaObject_PlayStatus m_ObjectPlayStatus_0;

    public MediaMessage_PlayStatus(String p_Producer, MediaObject_PlayStatus p_ObjectPlayStatus_0)
    {
        m_Producer = p_Producer;
        m_ObjectPlayStatus_0 = p_ObjectPlayStatus_0;
    }

    public String getProducer()
    {
        return m_Producer;
    }

    public MediaObject_PlayStatus getObjectPlayStatus_0()
    {
        return m_ObjectPlayStatus_0;
    }
}
