/*
 * Builds a Swing window that shows the host name, the server port, the connection status, the
 * local network addresses and the screens. From it the user can set the port, choose screens for
 * the media surface, start an additional instance and open the help. Values are read from
 * MediaServer's static accessors, and the button handlers push changes back through them.
 * refresh() derives the status label and the additional-instance button from the connection flag
 * and the static s_AdditionalInstance process, which setAdditionalInstance stores and watches.
 * checkOK() queues that refresh and writes the communication settings to a file selected by the
 * server addition.
 */
package ConfigurationPackage;

import BrataTia.MediaServer_Communication;

import GraphicsDeviceToolsPackage.GraphicsDeviceTools;

import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import MainPackage.MediaServer;

import MediaPackage.JFrame_MediaSurface;

import RunPackage.Run_LiveShowMediaServer;

import SynchronizationPackage.EventQueueHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Configuration window of the media server: host name, port and status, network addresses, screens, an
 * additional instance and the help.
 */
public class MediaServer_Configuration extends JFrame
{

  @LiveLanguageString
  public static String TOOLTIPTEXT_SURFACE = "Click to open the configuration";

  /**
   * Shown when setServerPort rejects the entered value; this class never checks the range itself,
   * only the boolean that setServerPort returns.
   */
  @LiveLanguageString
  public static String PORT_WRONG = "The port must lie between 1024 and 65535";

  /** The additional instance started from this window, null when none was started. */
  private static Process s_AdditionalInstance = null;

  /**
   * Read once in the constructor and fixed for the life of the window.
   */
  private String m_ServerName;

  private JTextField jTextField_Port;
  private JLabel jLabel_Status;
  private JList<GraphicsDeviceTools.GraphicsDeviceDescription> jList_Screens;
  private JButton jButton_AdditionalInstance;

  public MediaServer_Configuration()
  {
    // Any exception from the local host lookup falls back to "localhost".
    try
    {
      m_ServerName = InetAddress.getLocalHost().getHostName();
    } catch (Exception ex)
    {
      m_ServerName = "localhost";
    }

    // initComponents must run first, because refresh dereferences jLabel_Status and
    // jButton_AdditionalInstance, which are created there.
    initComponents();
    refresh();
  }

  private void initComponents()
  {
    setTitle("Media Server - Configuration");
    setIconImage(MediaServer.s_ImageIcon.getImage());
    // Hiding instead of disposing keeps the frame and its fields, so it can be shown again as it
    // was.
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    getContentPane().setLayout(new GridBagLayout());

    // Network addresses of this machine
    DefaultListModel<MediaServer_Communication.NetworkDescription> o_NetworkModel = new DefaultListModel<MediaServer_Communication.NetworkDescription>();
    // Any exception during enumeration ends the loop, but the addresses already added stay in the
    // list.
    try
    {
      for (NetworkInterface o_NetworkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
      {
        // One entry per address, so an interface with two addresses appears twice.
        for (InetAddress o_InetAddress : Collections.list(o_NetworkInterface.getInetAddresses()))
        {
          MediaServer_Communication.NetworkDescription o_NetworkDescription = new MediaServer_Communication.NetworkDescription();
          o_NetworkDescription.setNetwork(o_NetworkInterface, o_InetAddress);
          o_NetworkModel.addElement(o_NetworkDescription);
        }
      }
    } catch (Exception ex)
    {
      // No addresses are listed
    }
    JList<MediaServer_Communication.NetworkDescription> jList_Network = new JList<MediaServer_Communication.NetworkDescription>(o_NetworkModel);
    jList_Network.setCellRenderer(new MediaServer_Communication.NetworkDescriptionCellRenderer());

    // Screens
    jList_Screens = new JList<GraphicsDeviceTools.GraphicsDeviceDescription>(GraphicsDeviceTools.getGraphicsDeviceDescriptions().toArray(new GraphicsDeviceTools.GraphicsDeviceDescription[0]));

    jTextField_Port = new JTextField(String.valueOf(MediaServer.getMediaServer_Communication().getServerPort()), 6);
    jLabel_Status = new JLabel();

    JButton jButton_Port = new JButton("Set port and start");
    jButton_Port.addActionListener(evt -> jButton_PortActionPerformed());
    JButton jButton_Screens = new JButton("Apply screens");
    jButton_Screens.addActionListener(evt -> jButton_ScreensActionPerformed());
    jButton_AdditionalInstance = new JButton("Additional instance");
    jButton_AdditionalInstance.addActionListener(evt -> jButton_AdditionalInstanceActionPerformed());
    JButton jButton_Help = new JButton("Help");
    jButton_Help.addActionListener(evt -> MediaServer.getMediaServer_Help().setVisible(true));

    // Rows 0 to 5 each hold a caption, a component and an optional button.
    addRow(0, "Host name:", new JLabel(getServerName()), null);
    addRow(1, "Port:", jTextField_Port, jButton_Port);
    addRow(2, "Status:", jLabel_Status, null);
    addRow(3, "Network:", new JScrollPane(jList_Network), null);
    addRow(4, "Screens:", new JScrollPane(jList_Screens), jButton_Screens);
    // The empty caption keeps the columns aligned: the instance button sits in the component
    // column and Help in the button column.
    addRow(5, "", jButton_AdditionalInstance, jButton_Help);

    pack();
  }

  /**
   * One constraints object is reused for all three adds, which works because GridBagLayout copies
   * the constraints at each add. The default RELATIVE gridx places each component to the right of
   * the previous one in row p_Row.
   */
  private void addRow(int p_Row, String p_Caption, JComponent p_Component, JComponent p_Button)
  {
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = p_Row;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    getContentPane().add(new JLabel(p_Caption), gridBagConstraints);

    // Only the middle column takes extra width, and it fills both ways so the lists grow with the
    // window.
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    getContentPane().add(p_Component, gridBagConstraints);

    if (p_Button != null)
    {
      // The button gets no extra width, and the NORTH anchor keeps it at the top beside a tall
      // list.
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTH;
      getContentPane().add(p_Button, gridBagConstraints);
    }
  }

  //##########

  private void jButton_PortActionPerformed()
  {
    int intPort;
    try
    {
      // Surrounding blanks are trimmed, and text that is not a number becomes -1, leaving the
      // decision to setServerPort.
      intPort = Integer.parseInt(jTextField_Port.getText().trim());
    } catch (NumberFormatException ex)
    {
      intPort = -1;
    }

    // After a rejection the field is reset to the port still in use, and connectServer runs only
    // after a successful set.
    if (!MediaServer.getMediaServer_Communication().setServerPort(intPort))
    {
      JOptionPane.showMessageDialog(this, PORT_WRONG);
      jTextField_Port.setText(String.valueOf(MediaServer.getMediaServer_Communication().getServerPort()));
      return;
    }

    MediaServer.getMediaServer_Communication().connectServer();
  }

  private void jButton_ScreensActionPerformed()
  {
    // The selection is copied into a new list, and an empty selection passes an empty list.
    MediaServer.getJFrame_MediaSurface().setGraphicsDevices(new ArrayList<GraphicsDeviceTools.GraphicsDeviceDescription>(jList_Screens.getSelectedValuesList()));

    // Queued behind the placing of the surface, so that the clients get its new size
    EventQueueHandler.invokeLater(() -> MediaServer.getMediaServer_Communication().getMediaController().changedMediaServerInfo());
  }

  private void jButton_AdditionalInstanceActionPerformed()
  {
    // Disabled at once against repeated clicks; refresh enables it again when no process is stored
    // or the stored one has ended.
    jButton_AdditionalInstance.setEnabled(false);

    String stringAddition = getServerAddition();
    // The argument is the current addition followed by "2": a null addition gives "2", and "2"
    // gives "22".
    Run_LiveShowMediaServer.runExecCommand((stringAddition == null) ? "2" : stringAddition + "2");
  }

  //##########

  /**
   * Keeps the additional instance; the button to start one is enabled again once it has ended.
   */
  public static void setAdditionalInstance(Process p_Process)
  {
    // Static, so every configuration window reads the same process.
    s_AdditionalInstance = p_Process;

    if (p_Process != null)
    {
      // onExit completes outside the event queue, so the refresh is handed to EventQueueHandler.
      p_Process.onExit().thenRun(() -> EventQueueHandler.invokeLater(MediaServer::refresh));
    }
    // Refreshes at once so the button matches the newly stored process, or null.
    MediaServer.refresh();
  }

  public String getServerName()
  {
    return m_ServerName;
  }

  public String getServerAddition()
  {
    return MediaServer.getMediaServer_Communication().getServerAddition();
  }

  /**
   * Refreshes the status shown.
   */
  public void refresh()
  {
    jLabel_Status.setText(MediaServer.getMediaServer_Communication().getIsConnected() ? JFrame_MediaSurface.MEDIASERVER_STARTED : JFrame_MediaSurface.MEDIASERVER_STOPPED);
    // Enabled when no process is stored or the stored one is no longer alive.
    jButton_AdditionalInstance.setEnabled((s_AdditionalInstance == null) || (!s_AdditionalInstance.isAlive()));
  }

  /**
   * Called at each change of the connection: refreshes the status shown and saves the settings.
   */
  public void checkOK()
  {
    // Only queued, so the label and button change through the event queue while the saving below
    // runs on the calling thread.
    EventQueueHandler.invokeLater(this::refresh);

    MediaServer_Communication o_MediaServer_Communication = MediaServer.getMediaServer_Communication();
    // try-with-resources closes the stream even when writing fails; a failure is only printed, and
    // the settings are then not saved.
    try (ObjectOutputStream o_ObjectOutputStream = new ObjectOutputStream(new FileOutputStream(MediaServer.getSettingsFile(getServerAddition()))))
    {
      o_MediaServer_Communication.writeExternal(o_ObjectOutputStream);
    } catch (Exception ex)
    {
      System.out.println("MediaServer cannot save the settings: " + ex.getMessage());
    }
  }

}
