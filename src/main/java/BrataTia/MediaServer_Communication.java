/*
 * Connects the media server application to the LiveDBServerKernel networking layer and acts as the
 * kernel's listener. The constructor registers this object with the static kernel, sets the
 * watchdog times and creates the MediaController. Port and server ID are kept here, saved and
 * restored through Externalizable, and passed to the kernel by connectServer. Kernel callbacks
 * update the connected flag, start or stop server auto-detection, track clients in a lost list and
 * ask MediaServer to refresh its display. Two nested static classes hold a network interface and
 * address pair and draw it in a Swing list. A normal sequence is to construct, optionally restore
 * or set the port, call connectServer, and finally call close.
 */
package BrataTia;

import ClientPackage.LiveDBClient;

import ConfigurationPackage.MediaServer_Configuration;

import GUID.LiveGUID;

import MainPackage.MediaServer;

import GalriRa.MediaConstants;

import ServerAutoDetectPackage.ServerAutoDetect_Server;

import ServerKernelPackage.LiveDBServerKernel;
import ServerKernelPackage.LiveDBServerKernelListener;

import SocketManagementPackage.LiveDBStream;

import SocketMessagePackage.LiveDBConnectionDescription;
import SocketMessagePackage.LiveDBMessageStreamInfo;

import SynchronizationPackage.EventQueueHandler;

import java.awt.Color;
import java.awt.Component;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class MediaServer_Communication implements LiveDBServerKernelListener, Externalizable
{

    //##########

    public static final int SOFTWAREVERSION = 1;

    //##########

    public static int NETWORK_RETRY_WAIT_MILLISECONDS = 20000;

    /**
     * Static handle to the most recently constructed instance; each constructor call overwrites
     * it.
     */
    public static MediaServer_Communication s_SelfReference = null;

    public static String PROGRAM_NAME = "LiveShow_MediaServer";

    /**
     * Milliseconds, used by the constructor for both the connection watchdog and the
     * connection-lost watchdog.
     */
    public static int DEFAULT_WATCHDOGCONNECTION_TIME = 10000;

    // ##########

    MediaServer m_MediaServer;

    // ##########

    private String m_ServerID;

    private String m_ServerTaskID;

    private String m_ServerTaskName;

    private String m_ServerIP;

    private int    m_ServerPort;

    private String m_ServerName;

    private boolean m_ServerConnected;

    /**
     * Holds the connected flag read back by readExternal, so the saved state can be reported
     * without claiming a live connection.
     */
    private boolean m_ServerWasConnected;

    private String m_ServerAddition;

    private final Object m_SyncMedia_Client = new Object();

    /**
     * Clients whose connection status was reported as 8; entries are added without duplicates and
     * removed on statuses 2 or 3 or when the client is removed.
     */
    public ArrayList<LiveDBClient> m_LostLiveDBClients;

    // ##########

    private MediaController m_MediaController;

    // ##########

    private Thread               m_ThreadFetchNetworkInterface;  

    private boolean              m_ThreadFetchNetworkInterfaceStop;

    public Runnable              m_RunnableFetchNetworkInterface;

    private final Object         m_Sync_FetchNetwork             = new Object();


    // ##########

    public MediaServer_Communication(MediaServer p_MediaServer, String p_ServerAddition)
    {
        // Defaults must be in place before the controller and the kernel listener can use them.
        initMembers();
        // Set before the MediaController is built, because the controller receives this reference.
        s_SelfReference = this;
        m_MediaServer = p_MediaServer;

        m_ServerAddition = p_ServerAddition;

        m_MediaController = new MediaController(s_SelfReference);

        // The kernel is static, so registering here makes this instance receive callbacks from
        // every kernel event from now on.
        LiveDBServerKernel.addLiveDBServerKernelListener(this);
        LiveDBServerKernel.setLogEventOutput(null);

        // automatische Verbindungsverlustuntersuchung ein- und ausschalten
        LiveDBServerKernel.setWatchdogConnection_Time(DEFAULT_WATCHDOGCONNECTION_TIME);
        LiveDBServerKernel.setWatchdogConnectionLost_Time(DEFAULT_WATCHDOGCONNECTION_TIME);
    }

    private void initMembers()
    {
        m_ServerTaskID = MediaConstants.MEDIASERVERTASKID;

        m_ServerTaskName = MediaConstants.MEDIASERVERTASKNAME;

        m_ServerName = "MediaServer";

        m_LostLiveDBClients = new ArrayList<LiveDBClient>();

        // A new unique ID is made per instance; readExternal replaces it with the saved one.
        m_ServerID = LiveGUID.getUID();

        m_ServerConnected = false;

        m_ServerWasConnected = false;

        // Empty rather than null, so writeExternal can always call writeUTF on it.
        m_ServerIP = "";

        m_ServerPort = MediaConstants.DEFAULT_SERVERPORT;

    }

    public void close()
    {
        // Auto-detection is stopped first, then the controller is closed, and only then is the
        // kernel torn down with the given arguments.
        ServerAutoDetect_Server.stopServerAutoDetect(m_ServerID);

        m_MediaController.close();

        LiveDBServerKernel.destruct(true, 1, 2000L);
    }

    // ##########

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // class version
        out.writeInt(SOFTWAREVERSION);

        // The order of writes is the format; readExternal must read the same types in the same
        // order: version int, ID, IP, port int, connected flag.
        out.writeUTF(m_ServerID);

        out.writeUTF(m_ServerIP);

        out.writeInt(m_ServerPort);

        out.writeBoolean(m_ServerConnected);

    }// writeExternal

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // The version is read to keep the stream aligned but is not acted on.
        @SuppressWarnings("unused")
        int localSoftwareVersion = in.readInt();

        // set ServerID
        m_ServerID = in.readUTF();

        m_ServerIP = in.readUTF();

        m_ServerPort = in.readInt();

        // A saved port outside 1024..65535 falls back to the default; for example a stored 80
        // becomes DEFAULT_SERVERPORT.
        if ((m_ServerPort < 1024) || (m_ServerPort > 65535))
        {
            m_ServerPort = MediaConstants.DEFAULT_SERVERPORT;
        }

        // The saved connected flag goes to the "was connected" field, and the live flag is forced
        // false since no connection exists after loading.
        m_ServerWasConnected = in.readBoolean();

        m_ServerConnected = false;

    }// readExternal

    // ##########

    public MediaController getMediaController()
    {
        return m_MediaController;
    }

    // ##########

    public void setServerIP(String p_ServerIP)
    {
        // Null is ignored so the field stays non-null for writeUTF.
        if (p_ServerIP == null)
        {
            return;
        }

        m_ServerIP = p_ServerIP;
    }

    public String getServerIP()
    {
        return m_ServerIP;
    }

    public boolean setServerPort(int p_ServerPort)
    {
        // Values outside 1024..65535 are rejected and the old port is kept; the return value tells
        // the caller which happened.
        if ((p_ServerPort >= 1024) && (p_ServerPort <= 65535))
        {
            m_ServerPort = p_ServerPort;

            return true;
        }
        else
        {
            return false;
        }
    }

    public int getServerPort()
    {
        return m_ServerPort;
    }

    // ##########

    public boolean connectServer()
    {
        // pruefen, ob Werte korrekt uebergeben wurden und diese umwandeln

        int intServerPort;

        String stringServerPort;

        try
        {
            // The port is turned into text and back, so the try block returns false on any
            // conversion failure instead of connecting.
            stringServerPort = String.valueOf(m_ServerPort);

            if ((stringServerPort == null) || (stringServerPort.length() <= 0))
            {
                return false;
            }

            // ServerPort
            intServerPort = Integer.valueOf(stringServerPort);

            // Clamps into 1024..65535; for example 80 becomes 1024 and 70000 becomes 65535.
            if (intServerPort < 1024)
            {
                intServerPort = 1024;
            }
            if (intServerPort > 65535)
            {
                intServerPort = 65535;
            }

            m_ServerPort = intServerPort;
            // The IP is cleared before connecting, so any value from setServerIP or readExternal
            // is not passed to the kernel here.
            m_ServerIP = "";

        }
        catch (Exception eEx)
        {

            return false;
        }

        // jetzt Verbindung aufbauen

        LiveDBServerKernel.connectServer(m_ServerIP, m_ServerPort, m_ServerID, m_ServerTaskID, m_ServerName, "Server " + m_ServerIP + " at Port "
                + String.valueOf(m_ServerPort), String.valueOf(MediaServer_Communication.SOFTWAREVERSION));

        // True only means the connect request was handed to the kernel, not that the connection is
        // up; the result arrives later through eventServerConnectionStatus.
        return true;

    }


    // ##########

    public boolean getIsConnected()
    {
        return m_ServerConnected;
    }

    public boolean getWasConnected()
    {
        return m_ServerWasConnected;
    }

    public String getServerAddition()
    {
        return m_ServerAddition;
    }

    // ##########

    // Zustandsaenderung an die eigene Anwendung weiterleiten
    public void eventServerConnectionStatus(final int p_ConnectionStatus)
    {
        // May be null, which is why every checkOK call below is guarded.
        MediaServer_Configuration o_MediaServer_Configuration = MediaServer.getMediaServer_Configuration();

        // Event in der Form ausloesen
        switch (LiveDBServerKernel.getConnectionStatus())
        {
            // Verbindungsverlust
            case 0:
                m_ServerConnected = false;
                break;
            case 1:
                m_ServerConnected = false;
                break;

            // Verbindung aufgebaut
            case 2:
                // Status 2 is the only case that marks the server connected; any status not listed
                // leaves m_ServerConnected as it was.
                m_ServerConnected = true;
                // bei Verbindungsaufbau Konfigurationen checken
                if (o_MediaServer_Configuration != null) o_MediaServer_Configuration.checkOK();
                break;

            case 3:
                m_ServerConnected = false;
                break;

            // Statuses 6 and 8 also rerun the configuration check, like status 2, but leave the
            // server marked disconnected.
            case 6:
                m_ServerConnected = false;
                if (o_MediaServer_Configuration != null) o_MediaServer_Configuration.checkOK();
                break;

            case 8:
                m_ServerConnected = false;
                if (o_MediaServer_Configuration != null) o_MediaServer_Configuration.checkOK();
                break;

            case 9:
                m_ServerConnected = false;
                break;
        }

        // Runs on every status event, so auto-detection follows the current flag: it is started
        // while connected and stopped otherwise, using the fixed value 15109 and the current port.
        if (m_ServerConnected)
        {
            ServerAutoDetect_Server.startServerAutoDetect(m_ServerID, m_ServerTaskID, m_ServerTaskName,
                    15109, m_ServerPort, m_ServerAddition, "");
        }
        else
        {
            ServerAutoDetect_Server.stopServerAutoDetect(m_ServerID);
        }

        // Aktualisieren ueber den EventQueueHandler ausloesen, um nicht in der Thread-Schleife zu bleiben

        EventQueueHandler.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                MediaServer.refresh();
            }
        });
    }

    /**
     * Server errors are dropped without logging or state change.
     */
    public void eventServerError(Exception p_Exception, String p_Remark)
    {
        return;
    }

    /**
     * A new client triggers a foreground information refresh.
     */
    public void eventServerLiveDBClientAdded(LiveDBClient p_LiveDBClient)
    {
        MediaServer.showInformation(false);
    }

    public void eventServerLiveDBClientRemoved(LiveDBClient p_LiveDBClient)
    {
        boolean boolBackGroundRefresh;
        // The flag is taken before removal: a background refresh is used only if no clients were
        // marked lost; for example, if this client is in the lost list the refresh is not in the
        // background.
        if (m_LostLiveDBClients.size() <= 0)
        {
            boolBackGroundRefresh = true;
        }
        else
        {
            boolBackGroundRefresh = false;
        }

        m_LostLiveDBClients.remove(p_LiveDBClient);

        MediaServer.showInformation(boolBackGroundRefresh);
    }

    public void eventServerVerbosedClientIP(String p_VerbosedIP, boolean p_New)
    {

    }

    /**
     * Every client version, license, close request and client shutdown is accepted, since these
     * four checks always return true.
     */
    public boolean verifyClientSoftwareVersion(LiveDBConnectionDescription p_ClientConnectionDescription, String p_ClientSoftwareVersion)
    {
        return true;
    }

    public boolean verifyClientLicense(LiveDBConnectionDescription p_ClientConnectionDescription, String p_ClientLicense)
    {
        return true;
    }

    public boolean verifyCloseServer(LiveDBClient p_LiveDBClient, final int p_ShutdownFlag)
    {
        return true;
    }

    public boolean verifyShutDownLiveDBClient(LiveDBClient p_LiveDBClientActor, LiveDBClient p_LiveDBClientToClose)
    {
        return true;
    }

    // ##########

    public void eventClientConnectionStatus(final LiveDBClient p_LiveDBClient, final int p_ConnectionStatus)
    {
        // Status 8 marks the client as lost, and the contains check keeps it from being listed
        // twice.
        if (p_ConnectionStatus == 8)
        {
            if (!m_LostLiveDBClients.contains(p_LiveDBClient))
            {
                m_LostLiveDBClients.add(p_LiveDBClient);
            }
        }
        else if (p_ConnectionStatus == 3)
        {
            m_LostLiveDBClients.remove(p_LiveDBClient);
        }
        else if (p_ConnectionStatus == 2)
        {
            m_LostLiveDBClients.remove(p_LiveDBClient);
        }

    }

    /**
     * The remaining message and stream callbacks take no action, so incoming or outgoing messages
     * and streams are not handled by this class.
     */
    public void eventClientMessageReadUnknown(LiveDBClient p_LiveDBClient)
    {
        return;
    }

    public void eventClientMessageWritten(LiveDBClient p_LiveDBClient, Object p_MessageObject)
    {
        return;
    }

    public void eventClientError(LiveDBClient p_LiveDBClient, Exception p_Exception, String p_Remark)
    {
        return;
    }

    public void parseMessage(LiveDBClient p_LiveDBClient, Serializable p_MessageObject)
    {
        return;
    }

    public void parseMessageIncomingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, LiveDBMessageStreamInfo p_StreamInfo)
    {
        return;
        
    }

    public void parseMessageIncomingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, boolean p_EndOfStream, boolean p_Canceled,
                                              boolean p_Error, String p_CancelRemark)
    {
        return;
    }

    public void parseMessageIncomingStreamPackage(LiveDBClient p_LiveDBClient, LiveDBStream p_IncomingStream, long p_ReceivedBytesCount)
    {
        return;
    }

    public void parseMessageOutgoingStreamStart(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, LiveDBMessageStreamInfo p_StreamInfo)
    {
        return;
    }

    public void parseMessageOutgoingStreamEnd(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, boolean p_EndOfStream, boolean p_Canceled,
                                              boolean p_Error, String p_CancelRemark)
    {
        return;
    }

    public void parseMessageOutgoingStreamConfirmed(LiveDBClient p_LiveDBClient, LiveDBStream p_OutgoingStream, long p_ReceivedBytesCount)
    {
        return;
    }
    
    /**
     * Pairs a network interface with one of its addresses and keeps a ready-made label for list
     * display.
     */
    public static class NetworkDescription
    {
        
        private NetworkInterface m_NetworkInterface;

        private InetAddress m_InetAddress;
        
        private String m_NetworkInterfaceDisplayName;
        
        /**
         * Stays null until setNetwork is first called; the constructor only sets the display name.
         */
        private String m_InetAddressName;
        
        private String m_DisplayName;

        
        public NetworkDescription()
        {
            initMembers();
        }

        private void initMembers()
        {
            m_DisplayName = "";
        }
        
        public void close()
        {
            // Clearing goes through setNetwork so the cached names are rebuilt; the label then
            // becomes ": ".
            setNetwork(null, null);
        }

        public void setNetwork(final NetworkInterface p_NetworkInterface, final InetAddress p_InetAddress)
        {
            m_NetworkInterface = p_NetworkInterface;
            m_InetAddress = p_InetAddress;
            
            if (m_NetworkInterface != null)
            {
                // The names are cached here so later getters do not call into the interface or
                // address again.
                m_NetworkInterfaceDisplayName = m_NetworkInterface.getDisplayName(); 
            }
            else
            {
                m_NetworkInterfaceDisplayName = "";
            }
            
            if (m_InetAddress != null)
            {
                m_InetAddressName = m_InetAddress.getHostAddress();
            }
            else
            {
                m_InetAddressName = "";
            }
            
            // Combines both parts as "interface: address"; a missing part becomes an empty string,
            // so an interface with no address gives "name: ".
            m_DisplayName = m_NetworkInterfaceDisplayName + ": " + m_InetAddressName;
        }

        public NetworkInterface getNetworkInterface()
        {
            return m_NetworkInterface;
        }

        public InetAddress getInetAddress()
        {
            return m_InetAddress;
        }

        public String getInetAddressName()
        {
            return m_InetAddressName;
        }

        public String getDisplayName()
        {
            return m_DisplayName;
        }
        
    }
    
    /**
     * Shows NetworkDescription entries by their display label, using the list's own colors or the
     * look-and-feel selection colors.
     */
    public static class NetworkDescriptionCellRenderer implements ListCellRenderer
    {

        // This is the only method defined by ListCellRenderer.
        // We just reconfigure the JLabel each time we're called.

        protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList list, Object value, // value to display
                int index, // cell index
                boolean isSelected, // is the cell selected
                boolean cellHasFocus) // the list and the cell have the focus
        {
            // The default renderer supplies the label and its base setup; the code below then
            // overrides its colors and, for null or NetworkDescription values, its text.
            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            Object o_Value = null;

            Color o_Background = null;

            Color o_Foreground = null;

            o_Background = list.getBackground();
            o_Foreground = list.getForeground();

            // A selected cell uses the active selection colors while the list has focus and the
            // inactive selection colors otherwise; unselected cells use the list's own colors.
            if (isSelected)
            {
                if (list.hasFocus())
                {
                    o_Background = UIManager.getColor("List.selectionBackground");
                    o_Foreground = UIManager.getColor("List.selectionForeground");
                }
                else
                {
                    o_Background = UIManager.getColor("List.selectionInactiveBackground");
                    o_Foreground = UIManager.getColor("List.selectionInactiveForeground");
                }
            }

            // darzustellendes Objekt
            o_Value = value;
             
            renderer.setForeground(o_Foreground);
            renderer.setBackground(o_Background);

            // A null value shows an empty cell; a value of any other type keeps the text the
            // default renderer already set.
            if (o_Value == null)
            {
                renderer.setText("");
            }
            else
            {
                if (o_Value instanceof NetworkDescription)
                {

                    NetworkDescription o_NetworkDescription = (NetworkDescription) o_Value;

                    renderer.setText(o_NetworkDescription.getDisplayName());
                    
                }
            }

            // The same label from the default renderer is returned each time and configured again
            // for every cell.
            return renderer;
        }
    }

}
