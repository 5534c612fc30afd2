// Stand-in for the media player library (a renderer built on FFmpeg that is not rebuilt here):
// a black panel that paints the image and text players set on it with plain Java2D, in
// ascending z-order, each at its relative region with its fade factor as opacity.
package MediaPlayerPackage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JPanel;

//#############################################################################
public class JPanel_MediaSurface extends JPanel
{
    //#########################################################################
    // members

    private final ArrayList<LiveShow_MediaPlayer> m_Players = new ArrayList<LiveShow_MediaPlayer>();
    private volatile Rectangle m_RenderSize = new Rectangle(0, 0, 0, 0);

    //#########################################################################
    // construction

    public JPanel_MediaSurface()
    {
        setOpaque(true);
        setBackground(Color.BLACK);
    }

    //#########################################################################
    // render size, 0x0 means the size of the panel

    public void setRenderSize(Rectangle p_RenderSize)
    {
        m_RenderSize = (p_RenderSize == null) ? new Rectangle(0, 0, 0, 0) : new Rectangle(p_RenderSize);
        repaint();
    }

    //#########################################################################
    // players, called by LiveShow_MediaPlayer

    void addPlayer(LiveShow_MediaPlayer p_LiveShow_MediaPlayer)
    {
        synchronized (m_Players)
        {
            if (!m_Players.contains(p_LiveShow_MediaPlayer))
            {
                m_Players.add(p_LiveShow_MediaPlayer);
            }
        }
        repaint();
    }

    void removePlayer(LiveShow_MediaPlayer p_LiveShow_MediaPlayer)
    {
        synchronized (m_Players)
        {
            m_Players.remove(p_LiveShow_MediaPlayer);
        }
        repaint();
    }

    //#########################################################################
    // painting

    @Override
    protected void paintComponent(Graphics p_Graphics)
    {
        super.paintComponent(p_Graphics);
        ArrayList<LiveShow_MediaPlayer> o_Players;
        synchronized (m_Players)
        {
            o_Players = new ArrayList<LiveShow_MediaPlayer>(m_Players);
        }
        o_Players.sort(Comparator.comparingInt(LiveShow_MediaPlayer::getZOrder));

        Rectangle o_RenderSize = m_RenderSize;
        int intWidth  = (o_RenderSize.width  > 0) ? o_RenderSize.width  : getWidth();
        int intHeight = (o_RenderSize.height > 0) ? o_RenderSize.height : getHeight();

        for (LiveShow_MediaPlayer o_Player : o_Players)
        {
            if (!o_Player.isShown())
            {
                continue;
            }
            Rectangle2D.Double o_Relative = o_Player.getRelativePositionSize();
            Rectangle o_Region = new Rectangle((int) Math.round(o_Relative.x * intWidth),
                                               (int) Math.round(o_Relative.y * intHeight),
                                               (int) Math.round(o_Relative.width * intWidth),
                                               (int) Math.round(o_Relative.height * intHeight));
            float floatAlpha = Math.min(1.0f, o_Player.getFadeFactor());
            Graphics2D o_Graphics2D = (Graphics2D) p_Graphics.create();
            try
            {
                o_Graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, floatAlpha));
                o_Graphics2D.clip(o_Region);
                o_Player.paintMedia(o_Graphics2D, o_Region);
            }
            finally
            {
                o_Graphics2D.dispose();
            }
        }
    }
}
