// Stand-in for the outside graphics library: a label painting an image behind its text.
package ToolsGraphics;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;

public class JLabelBackground extends JLabel
{
    //###########################################################################
    // Members

    private Image m_BackgroundImage;
    // 2 stretches the image over the label, other values draw it at its size at the top left
    private int m_BackgroundStyle;
    private boolean m_BackgroundOpaque;

    //###########################################################################
    // Setters

    public void setBackgroundImage(Image p_Image)
    {
        m_BackgroundImage = p_Image;
        repaint();
    }

    public void setBackgroundStyle(int p_Style)
    {
        m_BackgroundStyle = p_Style;
        repaint();
    }

    /** With true the background color is filled before the image is drawn. */
    public void setBackgroundOpaque(boolean p_Opaque)
    {
        m_BackgroundOpaque = p_Opaque;
        repaint();
    }

    //###########################################################################
    // Paint

    @Override
    protected void paintComponent(Graphics p_Graphics)
    {
        if (m_BackgroundOpaque)
        {
            p_Graphics.setColor(getBackground());
            p_Graphics.fillRect(0, 0, getWidth(), getHeight());
        }
        if (m_BackgroundImage != null)
        {
            if (m_BackgroundStyle == 2)
            {
                p_Graphics.drawImage(m_BackgroundImage, 0, 0, getWidth(), getHeight(), this);
            }
            else
            {
                p_Graphics.drawImage(m_BackgroundImage, 0, 0, this);
            }
        }
        super.paintComponent(p_Graphics);
    }
}
