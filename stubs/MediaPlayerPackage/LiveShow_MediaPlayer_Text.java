// Stand-in for the media player library (a renderer built on FFmpeg that is not rebuilt here):
// reads the file as UTF-8 text and draws it in white, one line per text line, with a font
// sized so that all lines roughly fill the height of its region.
package MediaPlayerPackage;

import GalriRa.MediaSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

//#############################################################################
public class LiveShow_MediaPlayer_Text extends LiveShow_MediaPlayer
{
    //#########################################################################
    // members

    private volatile String[] m_Lines;

    //#########################################################################
    // construction, no real pool here

    public static LiveShow_MediaPlayer_Text poolGet(MediaSource p_MediaSource)
    {
        return new LiveShow_MediaPlayer_Text(p_MediaSource);
    }

    private LiveShow_MediaPlayer_Text(MediaSource p_MediaSource)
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
            m_Lines = new String(Files.readAllBytes(p_File.toPath()), StandardCharsets.UTF_8).split("\\R");
            return null;
        }
        catch (IOException o_IOException)
        {
            m_Lines = null;
            return "cannot read text " + p_File.getName();
        }
    }

    @Override
    void paintMedia(Graphics2D p_Graphics2D, Rectangle p_Region)
    {
        String[] o_Lines = m_Lines;
        if ((o_Lines == null) || (p_Region.height <= 0))
        {
            return;
        }
        int intLineHeight = p_Region.height / Math.max(1, o_Lines.length);
        p_Graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        p_Graphics2D.setColor(Color.WHITE);
        p_Graphics2D.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, (intLineHeight * 3) / 4)));
        FontMetrics o_FontMetrics = p_Graphics2D.getFontMetrics();
        for (int intLine = 0; intLine < o_Lines.length; intLine++)
        {
            p_Graphics2D.drawString(o_Lines[intLine], p_Region.x, p_Region.y + (intLine * intLineHeight) + o_FontMetrics.getAscent());
        }
    }
}
