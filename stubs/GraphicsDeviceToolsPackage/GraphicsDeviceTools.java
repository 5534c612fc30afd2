// Stand-in for the outside graphics device library: screen regions, screen change events and window placement.
package GraphicsDeviceToolsPackage;

import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;

public class GraphicsDeviceTools
{
    //###########################################################################
    // Types

    public interface GraphicsDeviceListener
    {
        void eventGraphicsDeviceAdded(GraphicsDeviceDescription p_GraphicsDeviceDescription);

        void eventGraphicsDeviceRemoved(GraphicsDeviceDescription p_GraphicsDeviceDescription);

        void eventGraphicsDeviceChanged(GraphicsDeviceDescription p_GraphicsDeviceDescription);
    }

    /** A region of one screen; x and y are relative to the screen's bounds. */
    public static class GraphicsDeviceDescription implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final String m_IDString;
        private final int m_X;
        private final int m_Y;
        private final int m_Width;
        private final int m_Height;

        public GraphicsDeviceDescription(String p_IDString, int p_X, int p_Y, int p_Width, int p_Height)
        {
            m_IDString = p_IDString;
            m_X = p_X;
            m_Y = p_Y;
            m_Width = p_Width;
            m_Height = p_Height;
        }

        public String getIDString()
        {
            return m_IDString;
        }

        public int getX()
        {
            return m_X;
        }

        public int getY()
        {
            return m_Y;
        }

        public int getWidth()
        {
            return m_Width;
        }

        public int getHeight()
        {
            return m_Height;
        }

        @Override
        public String toString()
        {
            return m_IDString + " (" + m_X + ", " + m_Y + ", " + m_Width + " x " + m_Height + ")";
        }
    }

    //###########################################################################
    // Listeners

    private static final ArrayList<GraphicsDeviceListener> s_Listeners = new ArrayList<GraphicsDeviceListener>();
    private static Timer s_Timer;
    private static ArrayList<GraphicsDeviceDescription> s_LastDescriptions;

    /** Adds a listener; the first one starts a timer checking the screens every 2 seconds. */
    public static void addGraphicDeviceListener(GraphicsDeviceListener p_Listener)
    {
        synchronized (s_Listeners)
        {
            s_Listeners.add(p_Listener);
            if (s_Timer == null)
            {
                s_LastDescriptions = getGraphicsDeviceDescriptions();
                s_Timer = new Timer("GraphicsDeviceTools", true);
                s_Timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        checkDevices();
                    }
                }, 2000, 2000);
            }
        }
    }

    public static void removeGraphicDeviceListener(GraphicsDeviceListener p_Listener)
    {
        synchronized (s_Listeners)
        {
            s_Listeners.remove(p_Listener);
        }
    }

    /** Compares the current screens with the last seen ones and fires the differences. */
    private static void checkDevices()
    {
        ArrayList<GraphicsDeviceDescription> o_Current = getGraphicsDeviceDescriptions();
        HashMap<String, GraphicsDeviceDescription> o_Last = new HashMap<String, GraphicsDeviceDescription>();
        for (GraphicsDeviceDescription o_Description : s_LastDescriptions)
        {
            o_Last.put(o_Description.getIDString(), o_Description);
        }
        s_LastDescriptions = o_Current;
        for (GraphicsDeviceDescription o_Description : o_Current)
        {
            GraphicsDeviceDescription o_Old = o_Last.remove(o_Description.getIDString());
            if (o_Old == null)
            {
                fire(GraphicsDeviceListener::eventGraphicsDeviceAdded, o_Description);
            }
            else if (!o_Old.toString().equals(o_Description.toString()))
            {
                fire(GraphicsDeviceListener::eventGraphicsDeviceChanged, o_Description);
            }
        }
        for (GraphicsDeviceDescription o_Description : o_Last.values())
        {
            fire(GraphicsDeviceListener::eventGraphicsDeviceRemoved, o_Description);
        }
    }

    /** Tells a copy of the listener list on the event queue. */
    private static void fire(BiConsumer<GraphicsDeviceListener, GraphicsDeviceDescription> p_Event,
                             GraphicsDeviceDescription p_Description)
    {
        EventQueue.invokeLater(() ->
        {
            ArrayList<GraphicsDeviceListener> o_Listeners;
            synchronized (s_Listeners)
            {
                o_Listeners = new ArrayList<GraphicsDeviceListener>(s_Listeners);
            }
            for (GraphicsDeviceListener o_Listener : o_Listeners)
            {
                p_Event.accept(o_Listener, p_Description);
            }
        });
    }

    //###########################################################################
    // Devices

    /** Returns the current screens, none when headless. */
    private static GraphicsDevice[] getScreens()
    {
        if (GraphicsEnvironment.isHeadless())
        {
            return new GraphicsDevice[0];
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    }

    public static GraphicsDevice getDefaultGraphicsDevice()
    {
        if (GraphicsEnvironment.isHeadless())
        {
            return null;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    /** Returns the screen whose ID string equals the description's, or null. */
    public static GraphicsDevice getGraphicsDevice(GraphicsDeviceDescription p_Description)
    {
        for (GraphicsDevice o_Device : getScreens())
        {
            if (o_Device.getIDstring().equals(p_Description.getIDString()))
            {
                return o_Device;
            }
        }
        return null;
    }

    /** Returns one description per current screen covering the whole screen (x and y are 0). */
    public static ArrayList<GraphicsDeviceDescription> getGraphicsDeviceDescriptions()
    {
        ArrayList<GraphicsDeviceDescription> o_Descriptions = new ArrayList<GraphicsDeviceDescription>();
        for (GraphicsDevice o_Device : getScreens())
        {
            Rectangle o_Bounds = o_Device.getDefaultConfiguration().getBounds();
            o_Descriptions.add(new GraphicsDeviceDescription(o_Device.getIDstring(), 0, 0, o_Bounds.width, o_Bounds.height));
        }
        return o_Descriptions;
    }

    //###########################################################################
    // Placement

    /** Places the window over the bounds and shows it. */
    public static void showOnGraphicsDevice(Window p_Window, GraphicsDevice p_Device, Rectangle p_Bounds)
    {
        p_Window.setBounds(p_Bounds);
        p_Window.setVisible(true);
    }

    /** Places the window over the union of the regions, shows it and returns the union. */
    public static Rectangle showOnGraphicsDevice_Descriptions(ArrayList<GraphicsDeviceDescription> p_Descriptions, Window p_Window)
    {
        Rectangle o_Union = null;
        for (GraphicsDeviceDescription o_Description : p_Descriptions)
        {
            Rectangle o_Region = new Rectangle(o_Description.getX(), o_Description.getY(),
                                               o_Description.getWidth(), o_Description.getHeight());
            GraphicsDevice o_Device = getGraphicsDevice(o_Description);
            if (o_Device != null)
            {
                Rectangle o_ScreenBounds = o_Device.getDefaultConfiguration().getBounds();
                o_Region.translate(o_ScreenBounds.x, o_ScreenBounds.y);
            }
            o_Union = (o_Union == null) ? o_Region : o_Union.union(o_Region);
        }
        if (o_Union == null)
        {
            return new Rectangle(0, 0, 0, 0);
        }
        p_Window.setBounds(o_Union);
        p_Window.setVisible(true);
        return o_Union;
    }
}
