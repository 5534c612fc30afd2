// Stand-in for the outside graphics library: a grip label that resizes its window when dragged.
package ToolsGraphics;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class JLabel_ResizeFrame extends JLabel
{
    //###########################################################################
    // Members

    private Window m_Container;
    private Point m_StartPoint;
    private Dimension m_StartSize;

    public JLabel_ResizeFrame()
    {
        setPreferredSize(new Dimension(14, 14));
        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        MouseAdapter o_MouseAdapter = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent p_Event)
            {
                if (m_Container != null)
                {
                    m_StartPoint = p_Event.getLocationOnScreen();
                    m_StartSize = m_Container.getSize();
                }
            }

            @Override
            public void mouseDragged(MouseEvent p_Event)
            {
                if ((m_Container != null) && (m_StartPoint != null))
                {
                    Point o_Point = p_Event.getLocationOnScreen();
                    m_Container.setSize(m_StartSize.width + o_Point.x - m_StartPoint.x,
                                        m_StartSize.height + o_Point.y - m_StartPoint.y);
                    m_Container.validate();
                }
            }
        };
        addMouseListener(o_MouseAdapter);
        addMouseMotionListener(o_MouseAdapter);
    }

    //###########################################################################
    // Window

    /** Sets the window resized by dragging this label. */
    public void setContainer(Window p_Container)
    {
        m_Container = p_Container;
    }

    //###########################################################################
    // Paint

    /** Paints the grip as diagonal lines in the lower right corner. */
    @Override
    protected void paintComponent(Graphics p_Graphics)
    {
        super.paintComponent(p_Graphics);
        int intWidth = getWidth();
        int intHeight = getHeight();
        p_Graphics.setColor(Color.GRAY);
        for (int intOffset = 3; intOffset < Math.min(intWidth, intHeight); intOffset += 4)
        {
            p_Graphics.drawLine(intWidth - intOffset, intHeight - 1, intWidth - 1, intHeight - intOffset);
        }
    }
}
