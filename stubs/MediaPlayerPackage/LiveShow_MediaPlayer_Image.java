// Stand-in for the media player library (a renderer built on FFmpeg that is not rebuilt here):
// reads the image with ImageIO and draws it scaled into its region of the surface.
package MediaPlayerPackage;

import GalriRa.MediaSource;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

//#############################################################################
public class LiveShow_MediaPlayer_Image extends LiveShow_MediaPlayer
{
    //#########################################################################
    // members

    private volatile BufferedImage m_Image;

    //#########################################################################
    // construction, no real pool here

    public static LiveShow_MediaPlayer_Image poolGet(MediaSource p_MediaSource)
    {
        return new LiveShow_MediaPlayer_Image(p_MediaSource);
    }

    private LiveShow_MediaPlayer_Image(MediaSource p_MediaSource)
    {
        super(p_MediaSource);
    }

    //#########################################################################
    // loading and painting

    @Override
    protected String loadMedia(File p_File)
    {
        try
        {
            m_Image = ImageIO.read(p_File);
        }
        catch (IOException o_IOException)
        {
            m_Image = null;
        }
        return (m_Image == null) ? "cannot read image " + p_File.getName() : null;
    }

    @Override
    void paintMedia(Graphics2D p_Graphics2D, Rectangle p_Region)
    {
        BufferedImage o_Image = m_Image;
        if (o_Image != null)
        {
            p_Graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            p_Graphics2D.drawImage(o_Image, p_Region.x, p_Region.y, p_Region.width, p_Region.height, null);
        }
    }
}
