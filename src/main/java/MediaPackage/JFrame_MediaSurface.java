package MediaPackage;

import ConfigurationPackage.MediaServer_Configuration;

import GraphicsDeviceToolsPackage.GraphicsDeviceTools;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import MainPackage.MediaServer;

import MediaPlayerPackage.JPanel_MediaSurface;

import SoundPackage.SoundMixers;

import SynchronizationPackage.EventQueueHandler;

import ToolsGraphics.JLabelBackground;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/** This class provides the frame of the running media surface. */
public class JFrame_MediaSurface
  extends JFrame
  implements GraphicsDeviceTools.GraphicsDeviceListener
{

  // -------------------------------------------------------------------------------------------------------------------------------
  // Constants.
  // -------------------------------------------------------------------------------------------------------------------------------

  /** The text for the caption "Media Server". */
  @LiveLanguageString
  public static String MEDIASERVER = "Media Server";

  /** The text for the caption "Server started". */
  @LiveLanguageString
  public static String MEDIASERVER_STARTED = "Server started";

  /** The text for the caption "Server stopped". */
  @LiveLanguageString
  public static String MEDIASERVER_STOPPED = "Server stopped";

  /** The text for the caption "Screen". */
  @LiveLanguageString
  public static String MEDIASERVER_SCREEN = "Screen";

  /** A remark for the configuration of the media server. */
  @LiveLanguageString
  public static String CONFIGURATION_REMARK = "-- Click to open the configuration --";


  // -------------------------------------------------------------------------------------------------------------------------------
  // Member.
  // -------------------------------------------------------------------------------------------------------------------------------


  /** The actual graphics device descriptions (empty for using the default graphics device). */
  private ArrayList<GraphicsDeviceTools.GraphicsDeviceDescription> m_GraphicsDeviceDescriptions;

  /** The bounds of the graphics device description if there are any devices provided. */
  private Rectangle m_GraphicDeviceDescriptions_Bounds;

  /** Runnable to set the graphic device description. */
  private Runnable m_RunnableSetDevices;

  /** A access to this frame. */
  private JFrame_MediaSurface m_SelfReference;

  /** Object for the synchronization. */
  private final Object m_SyncDevices = new Object();


  // -------------------------------------------------------------------------------------------------------------------------------
  // Components.
  // -------------------------------------------------------------------------------------------------------------------------------


  /** The surface to show for information to the user. */
  private javax.swing.JPanel jPanel_Info;
  private JLabelBackground jLabel_Info;
  private javax.swing.JLabel jLabel_Logo;

  /** The surface to render the images on. */
  private JPanel_MediaSurface jPanel_MediaSurface1;


  // -------------------------------------------------------------------------------------------------------------------------------
  // Construction.
  // -------------------------------------------------------------------------------------------------------------------------------


  /** Creates new form JFrame_MediaSurface. */
  public JFrame_MediaSurface()
  {
    initMembers();
    initComponents();
    initComponentsFurther();
    // Registered last so that listener callbacks, which call refresh, find all components already
    // created.
    LiveLanguage.addLanguageListener(this,null);
    GraphicsDeviceTools.addGraphicDeviceListener(this);
  }


  /**
   * Initializes the members.
   */
  private void initMembers()
  {
    // Kept so that the anonymous runnable can hand this frame to GraphicsDeviceTools.
    m_SelfReference = this;
    m_GraphicsDeviceDescriptions = new ArrayList<GraphicsDeviceTools.GraphicsDeviceDescription>();
    m_GraphicDeviceDescriptions_Bounds = new Rectangle(0,0,0,0);

    m_RunnableSetDevices =
            new Runnable()
    {
      public void run()
      {
        // Holds the lock while reading the description list, because setGraphicsDevices may
        // replace its contents from another thread before this runnable runs on the event queue.
        synchronized(m_SyncDevices)
        {

          Rectangle o_Bounds = new Rectangle(0,0,0,0);

          // An empty description list means "use the default graphics device"; otherwise the frame
          // is spread over the regions given by the descriptions.
          if (m_GraphicsDeviceDescriptions.size() <= 0)
          {
            GraphicsDevice o_GraphicsDevice = GraphicsDeviceTools.getDefaultGraphicsDevice();
            if (o_GraphicsDevice != null)
            {
              GraphicsConfiguration o_GraphicsConfiguration = o_GraphicsDevice.getDefaultConfiguration();
              if (o_GraphicsConfiguration != null)
              {
                o_Bounds = o_GraphicsConfiguration.getBounds();
                if (o_Bounds != null)
                {
                  GraphicsDeviceTools.showOnGraphicsDevice(m_SelfReference, o_GraphicsDevice, o_Bounds);
                }
                else
                {
                  o_Bounds = new Rectangle(0,0,0,0); // Error in case of a null pointer
                }
              }
            }

            // Bounds stay at 0,0,0,0 when no default device or configuration is found, so the
            // render size then becomes empty.
            m_GraphicDeviceDescriptions_Bounds.setBounds(o_Bounds);
          }
          else
          {
            // The returned rectangle covers all devices of the descriptions and becomes the render
            // size of the media surface.
            o_Bounds = GraphicsDeviceTools.showOnGraphicsDevice_Descriptions(m_GraphicsDeviceDescriptions,m_SelfReference);
            if (o_Bounds == null)
            {
              o_Bounds = new Rectangle(0,0,0,0); // Error in case of a null pointer
            }
            // setBounds copies into the existing rectangle instead of replacing it, so callers
            // that already hold the object from getGraphicDeviceDescriptions_Bounds see the new
            // values.
            m_GraphicDeviceDescriptions_Bounds.setBounds(o_Bounds);
          }
        }

        // Called outside the lock; refresh takes the same lock itself when listing the screens,
        // and it needs the bounds stored above to size the render surface.
        refresh();
      }
    };
    // This icon is set again with a different image in initComponentsFurther, which runs later and
    // wins.
    this.setIconImage(MediaServer.s_ImageIcon.getImage());
  }


  /**
   * This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  private void initComponents()
  {//GEN-BEGIN:initComponents
    jPanel_Info = new javax.swing.JPanel();
    jLabel_Logo = new javax.swing.JLabel();
    jLabel_Info = new JLabelBackground();
    jPanel_MediaSurface1 = new JPanel_MediaSurface();

    // The frame is undecorated and ignores the close button; it is removed only through the
    // program, with close unregistering its listeners.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Media");
    setUndecorated(true);
    getContentPane().setLayout(new java.awt.GridBagLayout());

    jPanel_Info.setOpaque(false);
    jPanel_Info.setLayout(new java.awt.GridBagLayout());

    jLabel_Logo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/LiveShow_Background_Black.png"))); // NOI18N
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(50, 0, 0, 0);
    jPanel_Info.add(jLabel_Logo, gridBagConstraints);

    jLabel_Info.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel_Info.setToolTipText("");
    jLabel_Info.setFont(new java.awt.Font("Times New Roman", 1, 26));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jPanel_Info.add(jLabel_Info, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(jPanel_Info, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(jPanel_MediaSurface1, gridBagConstraints);

    pack();
  }//GEN-END:initComponents


  /**
   * Includes some further initialization of the components.
   */
  private void initComponentsFurther()
  {
    // Set frame icon.
    ImageIcon o_ImageIcon = new ImageIcon(getClass().getResource("/IconsPackage/MediaServer.png"));
    setIconImage(o_ImageIcon.getImage());

    // Label with background picture.
    jLabel_Info.setBackgroundImage(new ImageIcon(getClass().getResource("/IconsPackage/Rainbow.png")).getImage());
    jLabel_Info.setBackgroundStyle(2);
    jLabel_Info.setBackgroundOpaque(true);

    // Add border and tool-tip.
    jLabel_Info.setBorder(new LineBorder(Color.YELLOW,10));
    jLabel_Info.setToolTipText(MediaServer_Configuration.TOOLTIPTEXT_SURFACE);
    jPanel_Info.setToolTipText(MediaServer_Configuration.TOOLTIPTEXT_SURFACE);

    // Show the information panel.
    jPanel_Info.setVisible(true);

    refresh();
  }


  // -------------------------------------------------------------------------------------------------------------------------------
  // Frame methods.
  // -------------------------------------------------------------------------------------------------------------------------------


  /**
   * This method unregisters this frame from the graphics device and language listeners.
   */
  public void close()
  {
    // Must be called when the frame is discarded, because both registries would otherwise keep a
    // reference to it and keep sending events.
    GraphicsDeviceTools.removeGraphicDeviceListener(this);
    LiveLanguage.removeLanguageListener(this);
  }


  /**
   * Shows this frame.
   *
   * @param p_Visible Hand over true for showing this frame, false for hiding this frame.
   */
  public void setVisible(boolean p_Visible)
  {
    super.setVisible(p_Visible);
  }


  // -------------------------------------------------------------------------------------------------------------------------------
  // Help methods.
  // -------------------------------------------------------------------------------------------------------------------------------


  /**
   * The method returns the Jpanel that represent the surface of this frame in which all media will be rendered.
   *
   * @return The Jpanel for rendering the media.
   */
  public JPanel_MediaSurface getJPanel_MediaSurface()
  {
    return jPanel_MediaSurface1;
  }


  /**
   * This method is used to get the graphics device descriptions.
   * <br>
   * @return The actual graphics device descriptions.
   */
  public ArrayList<GraphicsDeviceTools.GraphicsDeviceDescription> getGraphicsDeviceDescriptions()
  {
    return m_GraphicsDeviceDescriptions;
  }


  /**
   * This method is used to get the graphic device descriptions bounds, if they are used.
   * <br>
   * @return The bounds of all devices that are used in the graphic device description.
   */
  public Rectangle getGraphicDeviceDescriptions_Bounds()
  {
    return m_GraphicDeviceDescriptions_Bounds;
  }


  /**
   * This method adds the hand over mouse listener to this frame and all components.
   *
   * @param p_MouseListener The mouse listener to add.
   */
  public void addMouseListener(MouseListener p_MouseListener)
  {
    // Registered on every child as well, because a child component under the cursor receives mouse
    // events instead of the frame itself.
    super.addMouseListener(p_MouseListener);
    jPanel_Info.addMouseListener(p_MouseListener);
    jLabel_Info.addMouseListener(p_MouseListener);
    jPanel_MediaSurface1.addMouseListener(p_MouseListener);
  }


  /**
   * This method removes the hand over mouse listener of this frame and all components.
   *
   * @param p_MouseListener The mouse listener to remove.
   */
  public void removeMouseListener(MouseListener p_MouseListener)
  {
    super.removeMouseListener(p_MouseListener);
    jPanel_Info.removeMouseListener(p_MouseListener);
    jLabel_Info.removeMouseListener(p_MouseListener);
    jPanel_MediaSurface1.removeMouseListener(p_MouseListener);
  }


  /**
   * This method adds the hand over key listener to this frame and the information components.
   *
   * @param p_KeyListener The key listener to add.
   */
  public void addKeyListener(KeyListener p_KeyListener)
  {
    // The media surface is left out here, unlike for mouse listeners, so it gets no key events
    // from these listeners.
    super.addKeyListener(p_KeyListener);
    jPanel_Info.addKeyListener(p_KeyListener);
    jLabel_Info.addKeyListener(p_KeyListener);
  }


  /**
   * This method removes the hand over key listener of this frame and the information components.
   *
   * @param p_KeyListener The key listener to remove.
   */
  public void removeKeyListener(KeyListener p_KeyListener)
  {
    super.removeKeyListener(p_KeyListener);
    jPanel_Info.removeKeyListener(p_KeyListener);
    jLabel_Info.removeKeyListener(p_KeyListener);
  }


  /**
   * This methods sets the graphics devices to show this frame on. A graphic device description describes the bounds of a region
   * within one graphics device. The frame itself is placed asynchronously on the event queue.
   *
   * @param p_GraphicsDeviceDescriptions The graphics device descriptions to use from which all graphics devices will be find.
   *        An empty list uses the default graphics device.
   */
  public void setGraphicsDevices(ArrayList<GraphicsDeviceTools.GraphicsDeviceDescription> p_GraphicsDeviceDescriptions)
  {
    synchronized(m_SyncDevices)
    {
      // Copies the caller's list instead of keeping it, so later changes to the argument do not
      // affect this frame; the runnable is queued after the lock is released. The argument is
      // copied before the clear, as it may be this frame's own list (getGraphicsDeviceDescriptions).
      ArrayList<GraphicsDeviceTools.GraphicsDeviceDescription> o_GraphicsDeviceDescriptions = new ArrayList<GraphicsDeviceTools.GraphicsDeviceDescription>(p_GraphicsDeviceDescriptions);
      m_GraphicsDeviceDescriptions.clear();
      m_GraphicsDeviceDescriptions.addAll(o_GraphicsDeviceDescriptions);
    }

    // Placement runs asynchronously on the event queue, so the bounds and render size are updated
    // only after this method has returned.
    EventQueueHandler.invokeLater(m_RunnableSetDevices);
  }


  /**
   * This method releases the full screen mode if this frame is the full screen window of its device.
   */
  public void releaseFullScreen()
  {
    GraphicsConfiguration o_GraphicsConfiguration = getGraphicsConfiguration();
    if (o_GraphicsConfiguration != null)
    {
      GraphicsDevice o_GraphicsDevice = o_GraphicsConfiguration.getDevice();
      if (o_GraphicsDevice != null)
      {
        // Only resets full screen when this frame owns it, so another window's full screen mode on
        // the same device is left alone.
        if (o_GraphicsDevice.getFullScreenWindow() == this) // IS full screen!
        {
          o_GraphicsDevice.setFullScreenWindow(null);
        }
      }
    }
  }


  /**
   * This method shows or hides the information. While the information is shown, the media surface is hidden.
   *
   * @param p_Show True for showing the information, false for hiding the information.
   */
  public void showInformation(final boolean p_Show)
  {
    // Swing components may only be changed on the event dispatch thread, so calls from other
    // threads are re-posted there and this call returns at once.
    if (!SwingUtilities.isEventDispatchThread())
    {
      EventQueueHandler.invokeLater(
              new Runnable()
      {
        public void run()
        {
          showInformation(p_Show);
        }
      });

      return;
    }

    // The info panel and media surface share the same grid cell in the content pane, so exactly
    // one of them is made visible at a time.
    if (!p_Show)
    {
      jPanel_Info.setVisible(false);
      jPanel_MediaSurface1.setVisible(true);
    }
    else
    {
      jPanel_Info.setVisible(true);
      jPanel_Info.repaint();
      jPanel_MediaSurface1.setVisible(false);
      // Rebuilds the text so the info panel shows the current server and screen state when it
      // appears.
      refresh();
    }

    this.revalidate();
    this.repaint();
  }


  /**
   * This method refreshes the information text and the render size of the media surface. Note that the text will also be set,
   * but only visible in case that the information panel is visible.
   */
  public void refresh()
  {
    StringBuffer o_StringBuffer = new StringBuffer();
    o_StringBuffer.append("<html>");

    o_StringBuffer.append("<table align=center style=\"color: #000000;\">");

    // Server name.
    o_StringBuffer.append("<tr>");
    o_StringBuffer.append("<td align=right>");
    o_StringBuffer.append("MediaServer");
    o_StringBuffer.append(":  ");
    o_StringBuffer.append("</td>");

    o_StringBuffer.append("<td align=center>");
    // With no server addition only the server name is shown; otherwise name and addition are
    // separated by a space.
    String stringServerAddition = MediaServer.getMediaServer_Configuration().getServerAddition();
    if (stringServerAddition != null)
    {
      o_StringBuffer.append(MediaServer.getMediaServer_Configuration().getServerName());
      o_StringBuffer.append(" ");
      o_StringBuffer.append(stringServerAddition);
    }
    else
    {
      o_StringBuffer.append(MediaServer.getMediaServer_Configuration().getServerName());
    }
    o_StringBuffer.append("</td>");


    o_StringBuffer.append("</tr>");

    // Server port.
    o_StringBuffer.append("<tr>");
    o_StringBuffer.append("<td align=right>");
    o_StringBuffer.append("Port");
    o_StringBuffer.append(":  ");
    o_StringBuffer.append("</td>");

    o_StringBuffer.append("<td align=center>");

    o_StringBuffer.append(MediaServer.getMediaServer_Communication().getServerPort());
    o_StringBuffer.append("</td>");

    // Server connection.
    o_StringBuffer.append("<td align=center>");

    if (MediaServer.getMediaServer_Communication().getIsConnected())
    {
      o_StringBuffer.append("<FONT COLOR=\"#009900\">");
      o_StringBuffer.append(MEDIASERVER_STARTED);
      o_StringBuffer.append("</Font>");
    }
    else
    {
      o_StringBuffer.append("<FONT COLOR=\"#FF0000\">");
      o_StringBuffer.append(MEDIASERVER_STOPPED);
      o_StringBuffer.append("</Font>");
    }
    o_StringBuffer.append("</td>");
    o_StringBuffer.append("</tr>");


    // Empty line.
    o_StringBuffer.append("<td>");
    o_StringBuffer.append("</td>");

    // Locks the description list while iterating, because setGraphicsDevices may clear and refill
    // it concurrently.
    synchronized(m_SyncDevices)
    {
      // Add the information about the screen.
      GraphicsDeviceTools.GraphicsDeviceDescription o_GraphicsDeviceDescription;
      String stringGraphicsDeviceID;
      GraphicsDevice o_GraphicsDevice;
      for(int intDevice = 0; intDevice < m_GraphicsDeviceDescriptions.size(); intDevice++)
      {
        o_GraphicsDeviceDescription = m_GraphicsDeviceDescriptions.get(intDevice);
        if (o_GraphicsDeviceDescription != null)
        {
          o_StringBuffer.append("<tr>");

          o_StringBuffer.append("<td align=right>");
          o_StringBuffer.append(MEDIASERVER_SCREEN);
          o_StringBuffer.append(":");
          o_StringBuffer.append("</td>");

          o_StringBuffer.append("<td align=center>");
          o_GraphicsDevice = GraphicsDeviceTools.getGraphicsDevice(o_GraphicsDeviceDescription);
          // Red marks a description whose device is not currently present, green one that was
          // found.
          if (o_GraphicsDevice == null)
          {
            o_StringBuffer.append("<FONT COLOR=\"#FF0000\">");
          }
          else
          {
            o_StringBuffer.append("<FONT COLOR=\"#009900\">");
          }
          stringGraphicsDeviceID = o_GraphicsDeviceDescription.getIDString();
          // A leading backslash of the device ID is removed for display only; the stored
          // description is not changed.
          if (stringGraphicsDeviceID.startsWith("\\"))
          {
            o_StringBuffer.append(stringGraphicsDeviceID.substring(1,stringGraphicsDeviceID.length()));
          }
          else
          {
            o_StringBuffer.append(stringGraphicsDeviceID);
          }
          o_StringBuffer.append("</Font>");
          o_StringBuffer.append("</td>");

          // Show location.
          o_StringBuffer.append("<td align=center>");
          o_StringBuffer.append(o_GraphicsDeviceDescription.getX());
          o_StringBuffer.append(", ");
          o_StringBuffer.append(o_GraphicsDeviceDescription.getY());
          o_StringBuffer.append("</td>");

          // Show Size.
          o_StringBuffer.append("<td align=center>");
          o_StringBuffer.append(o_GraphicsDeviceDescription.getWidth());
          o_StringBuffer.append(" x ");
          o_StringBuffer.append(o_GraphicsDeviceDescription.getHeight());
          o_StringBuffer.append("</td>");
        }
      }
    }

    o_StringBuffer.append("</table>");

    o_StringBuffer.append("<br>");
    o_StringBuffer.append("<center>");
    o_StringBuffer.append("<FONT COLOR=\"#000000\">");
    o_StringBuffer.append(CONFIGURATION_REMARK);
    o_StringBuffer.append("</Font>");
    o_StringBuffer.append("</center>");

    // The sound warning is appended only when no sound card mixer is activated.
    if (!SoundMixers.checkSoundCardActivated())
    {
      o_StringBuffer.append("<br>");
      o_StringBuffer.append("<center>");
      o_StringBuffer.append("<FONT COLOR=\"#FF0000\">");
      o_StringBuffer.append(SoundMixers.SOUNDMIXERERROR_NOMIXERACTIVATED_REMARK);
      o_StringBuffer.append("</Font>");
      o_StringBuffer.append("</center>");
    }

    o_StringBuffer.append("</html>");

    jLabel_Info.setText(o_StringBuffer.toString());

    // Applied on every refresh, so the render size follows the bounds most recently stored by the
    // device runnable.
    jPanel_MediaSurface1.setRenderSize(m_GraphicDeviceDescriptions_Bounds);

    this.revalidate();
    this.repaint();
  }


  // -------------------------------------------------------------------------------------------------------------------------------
  // Implementation of GraphicsDeviceListener.
  // -------------------------------------------------------------------------------------------------------------------------------


  /**
   * A graphics device has been added.
   *
   * @param p_GraphicsDeviceDescription The graphics device description that was added.
   */
  public void eventGraphicsDeviceAdded(GraphicsDeviceTools.GraphicsDeviceDescription p_GraphicsDeviceDescription)
  {
    // Device changes only rebuild the text and render size; the frame is not placed again on the
    // devices.
    refresh();
  }


  /**
   * A graphics device has been removed.
   *
   * @param p_GraphicsDeviceDescription The graphics device description that was removed.
   */
  public void eventGraphicsDeviceRemoved(GraphicsDeviceTools.GraphicsDeviceDescription p_GraphicsDeviceDescription)
  {
    refresh();
  }


  /**
   * A graphics device has been changed.
   *
   * @param p_GraphicsDeviceDescription The graphics device description that was changed.
   */
  public void eventGraphicsDeviceChanged(GraphicsDeviceTools.GraphicsDeviceDescription p_GraphicsDeviceDescription)
  {
    refresh();
  }


}
