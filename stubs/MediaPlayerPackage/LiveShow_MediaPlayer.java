// Stand-in for the media player library (a renderer built on FFmpeg that is not rebuilt here):
// keeps the settings and play status of a player, joins a JPanel_MediaSurface and reports to
// its listeners synchronously; subclasses load and paint their media.
package MediaPlayerPackage;

import GalriRa.MediaSource;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

//#############################################################################
public abstract class LiveShow_MediaPlayer
{
    //#########################################################################
    // listener interface

    public interface MediaPlayerListener
    {
        void eventReady(LiveShow_MediaPlayer p_LiveShow_MediaPlayer, boolean p_MediaReady);

        void eventError(LiveShow_MediaPlayer p_LiveShow_MediaPlayer, String p_ErrorString);

        void eventClose(LiveShow_MediaPlayer p_LiveShow_MediaPlayer);
    }

    //#########################################################################
    // members

    private final CopyOnWriteArrayList<MediaPlayerListener> m_Listeners = new CopyOnWriteArrayList<MediaPlayerListener>();
    private final MediaSource m_MediaSource;
    private volatile JPanel_MediaSurface m_JPanel_MediaSurface;

    private String m_Name = "";
    private int m_Index;
    private volatile int m_ZOrder;
    private volatile Rectangle2D.Double m_RelativePositionSize = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
    private int m_Anchor;
    private boolean m_FlagAspect;
    private boolean m_FlagSize;
    private boolean m_FlagPosition;
    private float m_SoundVolume = 1.0f;
    private long m_SoundDelay;
    private boolean m_FlipHorizontally;
    private boolean m_FlipVertically;
    private double m_RotateValue;

    // play status
    private volatile float m_FadeFactor;
    private volatile float m_PlayVolume;
    private volatile long m_PositionMilliseconds;
    private volatile boolean m_Playing;
    private volatile boolean m_Inside;

    //#########################################################################
    // construction

    protected LiveShow_MediaPlayer(MediaSource p_MediaSource)
    {
        m_MediaSource = p_MediaSource;
    }

    //#########################################################################
    // loading and painting, done by the subclasses

    /** Loads the media from the file; returns null when ready, else the error text. */
    protected abstract String loadMedia(File p_File);

    /** Paints the media into the given region; the default paints nothing. */
    void paintMedia(Graphics2D p_Graphics2D, Rectangle p_Region)
    {
    }

    //#########################################################################
    // listeners

    public void addMediaPlayerListener(MediaPlayerListener p_MediaPlayerListener)
    {
        m_Listeners.addIfAbsent(p_MediaPlayerListener);
    }

    public void removeMediaPlayerListener(MediaPlayerListener p_MediaPlayerListener)
    {
        m_Listeners.remove(p_MediaPlayerListener);
    }

    //#########################################################################
    // surface

    public void setLiveShow_MediaSurface(JPanel_MediaSurface p_JPanel_MediaSurface)
    {
        JPanel_MediaSurface o_Old = m_JPanel_MediaSurface;
        if (o_Old != null)
        {
            o_Old.removePlayer(this);
        }
        m_JPanel_MediaSurface = p_JPanel_MediaSurface;
        if (p_JPanel_MediaSurface == null)
        {
            return;
        }
        p_JPanel_MediaSurface.addPlayer(this);

        File o_File = (m_MediaSource == null) ? null : m_MediaSource.getFile();
        String stringError = (o_File == null) ? "no media file" : loadMedia(o_File);
        for (MediaPlayerListener o_Listener : m_Listeners)
        {
            if (stringError == null)
            {
                o_Listener.eventReady(this, true);
            }
            else
            {
                o_Listener.eventError(this, stringError);
            }
        }
        p_JPanel_MediaSurface.repaint();
    }

    public void close()
    {
        JPanel_MediaSurface o_JPanel_MediaSurface = m_JPanel_MediaSurface;
        m_JPanel_MediaSurface = null;
        if (o_JPanel_MediaSurface != null)
        {
            o_JPanel_MediaSurface.removePlayer(this);
        }
        for (MediaPlayerListener o_Listener : m_Listeners)
        {
            o_Listener.eventClose(this);
        }
    }

    //#########################################################################
    // play status

    public void setPlayStatus(float p_FadeFactor, float p_SoundVolume, long p_PositionMilliseconds, boolean p_Playing, boolean p_Inside)
    {
        m_FadeFactor           = p_FadeFactor;
        m_PlayVolume           = p_SoundVolume;
        m_PositionMilliseconds = p_PositionMilliseconds;
        m_Playing              = p_Playing;
        m_Inside               = p_Inside;
        System.out.println("MediaPlayer " + m_Name + ": fade=" + p_FadeFactor + " volume=" + p_SoundVolume
                           + " position=" + p_PositionMilliseconds + " playing=" + p_Playing + " inside=" + p_Inside);
        repaintSurface();
    }

    /** Repaints the surface, as the renderer that draws continuously would show a change at once. */
    private void repaintSurface()
    {
        JPanel_MediaSurface o_JPanel_MediaSurface = m_JPanel_MediaSurface;
        if (o_JPanel_MediaSurface != null)
        {
            o_JPanel_MediaSurface.repaint();
        }
    }

    /** True when the surface has to paint this player. */
    boolean isShown()
    {
        return m_Playing && m_Inside && (m_FadeFactor > 0.0f);
    }

    float getFadeFactor()
    {
        return m_FadeFactor;
    }

    int getZOrder()
    {
        return m_ZOrder;
    }

    Rectangle2D.Double getRelativePositionSize()
    {
        return m_RelativePositionSize;
    }

    //#########################################################################
    // settings

    public void setName(String p_Name)
    {
        m_Name = p_Name;
    }

    public String getName()
    {
        return m_Name;
    }

    public void setIndex(int p_Index)
    {
        m_Index = p_Index;
    }

    public void setZOrder(int p_ZOrder)
    {
        m_ZOrder = p_ZOrder;
        repaintSurface();
    }

    public void setRelativePositionSize(Rectangle2D.Double p_RelativePositionSize)
    {
        Rectangle2D.Double o_Rectangle = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
        if (p_RelativePositionSize != null)
        {
            o_Rectangle.setRect(p_RelativePositionSize);
        }
        m_RelativePositionSize = o_Rectangle;
        repaintSurface();
    }

    public void setAnchor(int p_Anchor)
    {
        m_Anchor = p_Anchor;
    }

    public void setFlagAspect(boolean p_FlagAspect)
    {
        m_FlagAspect = p_FlagAspect;
    }

    public void setFlagSize(boolean p_FlagSize)
    {
        m_FlagSize = p_FlagSize;
    }

    public void setFlagPosition(boolean p_FlagPosition)
    {
        m_FlagPosition = p_FlagPosition;
    }

    public void setSoundVolume(float p_SoundVolume)
    {
        m_SoundVolume = p_SoundVolume;
    }

    public float getSoundVolume()
    {
        return m_SoundVolume;
    }

    public void setSoundDelay(long p_SoundDelay)
    {
        m_SoundDelay = p_SoundDelay;
    }

    public void setFlipHorizontally(boolean p_FlipHorizontally)
    {
        m_FlipHorizontally = p_FlipHorizontally;
    }

    public void setFlipVertically(boolean p_FlipVertically)
    {
        m_FlipVertically = p_FlipVertically;
    }

    public void setRotateValue(double p_RotateValue)
    {
        m_RotateValue = p_RotateValue;
    }
}
