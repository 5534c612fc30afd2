package MainPackage;

import BrataTia.MediaServer_Client;
import BrataTia.MediaServer_Communication;

import ConfigurationPackage.MediaServer_Configuration;
import ConfigurationPackage.MediaServer_Help;

import GalriRa.MediaObject_Server;
import GalriRa.MediaSource;

import MediaMessagePackage.MediaMessage_RefreshMediaSource;

import MediaPackage.JFrame_MediaSurface;

import OS.OSChecker;

import RunPackage.Run_LiveShowMediaServer;

import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

/** Starts the media server: its settings, its windows, its media folders and the requests for missing media files. */
public class MediaServer
{

    //##########

    public static ImageIcon s_ImageIcon = new ImageIcon(MediaServer.class.getResource("/IconsPackage/MediaServer.png"));

    private static MediaServer s_SelfReference;

    private static MediaServer_Communication s_MediaServer_Communication;

    private static MediaServer_Configuration s_MediaServer_Configuration;

    private static JFrame_MediaSurface s_JFrame_MediaSurface;

    private static MediaServer_Help s_MediaServer_Help;

    private static File s_MediaServerDirectory_Images;

    private static File s_MediaServerDirectory_Videos;

    private static File s_MediaServerDirectory_Text;

    /** The pending requests for media files, by file name. */
    private static final HashMap<String, RequestMediaSource> s_RequestMediaSources = new HashMap<String, RequestMediaSource>();

    //##########

    /**
     * Starts the media server.
     *
     * @param args The first argument, when given, is the addition: the name of this instance.
     */
    public static void main(String[] args)
    {
        // Only the first argument counts. Without it the addition is null, which selects the
        // settings file without a suffix.
        final String stringAddition = (args.length > 0) ? args[0] : null;

        // The folders are made before any window exists. mkdirs is false for a folder that already
        // exists, and the result is not looked at.
        s_MediaServerDirectory_Images = createDirectory("Images");
        s_MediaServerDirectory_Videos = createDirectory("Videos");
        s_MediaServerDirectory_Text = createDirectory("Text");

        // The windows are built on the event dispatch thread, after the folders exist.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                start(stringAddition);
            }
        });
    }

    private static File createDirectory(String p_Name)
    {
        // The name is appended without a separator, so the folder is a child of the config folder
        // only when that path ends in one.
        File o_Directory = new File(OSChecker.getPathUserHomeConfigDirectory() + p_Name);
        o_Directory.mkdirs();
        return o_Directory;
    }

    /**
     * The file that holds the settings of the instance with the given addition.
     */
    public static File getSettingsFile(String p_Addition)
    {
        // For example, addition "test" gives MediaServer_test.settings, and no addition gives
        // MediaServer.settings.
        return new File(OSChecker.getPathUserHomeConfigDirectory() + "MediaServer" + ((p_Addition != null) ? "_" + p_Addition : "") + ".settings");
    }

    private static void start(String p_Addition)
    {
        s_SelfReference = new MediaServer();
        // Created before the settings are read, because readExternal fills this object.
        s_MediaServer_Communication = new MediaServer_Communication(s_SelfReference, p_Addition);

        // Load the settings of this addition
        File o_SettingsFile = getSettingsFile(p_Addition);
        boolean boolSettingsRead = false;
        // Any failure, such as a missing file or an unreadable stream, leaves the defaults in
        // place and marks the settings as not read.
        try (ObjectInputStream o_ObjectInputStream = new ObjectInputStream(new FileInputStream(o_SettingsFile)))
        {
            s_MediaServer_Communication.readExternal(o_ObjectInputStream);
            boolSettingsRead = true;
        }
        catch (Exception ex)
        {
            boolSettingsRead = false;
        }

        s_MediaServer_Configuration = new MediaServer_Configuration();

        s_JFrame_MediaSurface = new JFrame_MediaSurface();
        // A click or a key anywhere on the surface opens the configuration.
        s_JFrame_MediaSurface.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                showConfiguration();
            }
        });
        s_JFrame_MediaSurface.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                showConfiguration();
            }
        });
        s_JFrame_MediaSurface.setGraphicsDevices(new ArrayList<>());
        // Starts with no screens chosen and the information panel shown.
        s_JFrame_MediaSurface.showInformation(true);

        s_MediaServer_Help = new MediaServer_Help();
        // Both windows report their focus to the help, which shows the page of the focused one.
        s_JFrame_MediaSurface.addWindowFocusListener(s_MediaServer_Help);
        s_MediaServer_Configuration.addWindowFocusListener(s_MediaServer_Help);

        // Connects on a first start without settings, or when the saved state says the server was
        // connected.
        if ((!boolSettingsRead) || s_MediaServer_Communication.getWasConnected())
        {
            s_MediaServer_Communication.connectServer();
        }
    }

    private static void showConfiguration()
    {
        s_MediaServer_Configuration.setVisible(true);
        // toFront also raises the window when it was already visible behind another one.
        s_MediaServer_Configuration.toFront();
    }

    //##########

    public static MediaServer_Communication getMediaServer_Communication()
    {
        return s_MediaServer_Communication;
    }

    public static MediaServer_Configuration getMediaServer_Configuration()
    {
        return s_MediaServer_Configuration;
    }

    public static JFrame_MediaSurface getJFrame_MediaSurface()
    {
        return s_JFrame_MediaSurface;
    }

    public static MediaServer_Help getMediaServer_Help()
    {
        return s_MediaServer_Help;
    }

    public static File getMediaServerDirectory_Images()
    {
        return s_MediaServerDirectory_Images;
    }

    public static File getMediaServerDirectory_Videos()
    {
        return s_MediaServerDirectory_Videos;
    }

    public static File getMediaServerDirectory_Text()
    {
        return s_MediaServerDirectory_Text;
    }

    /**
     * Returns the media source of the given file name in the folder of its media type.
     *
     * @return The media source, null when the file is missing or its type unknown.
     */
    public static MediaSource getMediaSource(String p_FileName)
    {
        // Each call looks up the source again; no source is kept here.
        return MediaSource.getMediaSource(getMediaFile(p_FileName));
    }

    /**
     * Returns the file of the given file name in the folder of its media type, null when its type is unknown.
     */
    private static File getMediaFile(String p_FileName)
    {
        int intMediaType = MediaSource.autoDetectMediaType(p_FileName);

        File o_Directory = null;
        // Only these three types have a folder. Any other type gives null.
        if (intMediaType == 1001)
            o_Directory = s_MediaServerDirectory_Images;
        else if (intMediaType == 1002)
            o_Directory = s_MediaServerDirectory_Videos;
        else if (intMediaType == 1003)
            o_Directory = s_MediaServerDirectory_Text;

        if (o_Directory == null)
        {
            return null;
        }

        return new File(o_Directory, p_FileName);
    }

    //##########

    /**
     * Refreshes the information of the surface and the status of the configuration after a change of the connection.
     */
    public static void refresh()
    {
        // Either window may still be null while start is running.
        if (s_JFrame_MediaSurface != null)
        {
            s_JFrame_MediaSurface.refresh();
        }
        if (s_MediaServer_Configuration != null)
        {
            s_MediaServer_Configuration.refresh();
        }
    }

    /**
     * Shows the information panel while no client is connected, the media surface otherwise.
     *
     * @param p_BackGroundRefresh False while a lost client may still come back; the panel follows the client count either way.
     */
    public static void showInformation(boolean p_BackGroundRefresh)
    {
        int intClientCount = s_MediaServer_Communication.getMediaController().getLiveDBClientCount();

        // The panel depends only on the client count; p_BackGroundRefresh is not read here.
        s_JFrame_MediaSurface.showInformation(intClientCount <= 0);
    }

    /**
     * Closes the server: the communication with its clients and kernel, the media objects and the windows.
     *
     * @param p_Exit True to end the program.
     * @param p_Restart True to start a new instance with the same addition first, and end this one once that has run.
     */
    public static void close(boolean p_Exit, boolean p_Restart)
    {
        // Read before the communication is closed, because it holds the addition.
        String stringAddition = s_MediaServer_Communication.getServerAddition();

        // Closes every client, and with it the client's media objects, and the kernel
        s_MediaServer_Communication.close();

        // Full screen is released before the frame is closed and disposed.
        s_JFrame_MediaSurface.releaseFullScreen();
        s_JFrame_MediaSurface.close();
        s_JFrame_MediaSurface.dispose();
        s_MediaServer_Configuration.dispose();
        s_MediaServer_Help.dispose();

        if (p_Restart)
        {
            // The new instance is started before this one exits, with the same addition, so it
            // reads the same settings file.
            Run_LiveShowMediaServer.runExecCommand(stringAddition);
        }

        if (p_Exit || p_Restart)
        {
            // Queued behind the start of the new instance, which also runs on the event queue
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    System.exit(0);
                }
            });
        }
    }

    //##########

    public static RequestMediaSource getRequestMediaSource(String p_FileName)
    {
        // The map is also filled from the constructor and emptied from setStreamEnd, so every
        // access holds its lock.
        synchronized (s_RequestMediaSources)
        {
            return s_RequestMediaSources.get(p_FileName);
        }
    }

    /** A pending request for a media file that the server lacks or holds in an old version, and the media objects waiting for it. */
    public static class RequestMediaSource
    {
        private String m_FileName;

        private ArrayList<MediaObject_Server> m_MediaObject_Servers;

        private boolean m_Requested;

        private boolean m_StreamStarted;

        private Exception m_StreamException;

        public RequestMediaSource(String p_FileName)
        {
            m_FileName = p_FileName;
            m_MediaObject_Servers = new ArrayList<MediaObject_Server>();

            // Registers itself at once, replacing any earlier request of the same file name.
            synchronized (s_RequestMediaSources)
            {
                s_RequestMediaSources.put(p_FileName, this);
            }
        }

        public void addMediaObject(MediaObject_Server p_MediaObject_Server)
        {
            synchronized (m_MediaObject_Servers)
            {
                // Each object waits only once, however often it is added.
                if (!m_MediaObject_Servers.contains(p_MediaObject_Server))
                    m_MediaObject_Servers.add(p_MediaObject_Server);
            }
        }

        /**
         * Asks the client for the file, once while this request is pending.
         */
        public void requestMediaSource(MediaServer_Client p_MediaServer_Client, String p_FileName, String p_SourceString)
        {
            // The flag is tested and set under the lock, so concurrent callers send a single
            // message. The message itself is sent outside the lock.
            synchronized (this)
            {
                if (m_Requested)
                    return;
                m_Requested = true;
            }

            p_MediaServer_Client.sendMessage(new MediaMessage_RefreshMediaSource(p_FileName, p_SourceString));
        }

        public void setStreamStarted()
        {
            // These two values are only used in the log line of a failed stream.
            m_StreamStarted = true;
        }

        public void setStreamException(Exception p_Exception)
        {
            m_StreamException = p_Exception;
        }

        /**
         * Ends this request. After a complete stream the new copy of the file is handed on.
         */
        public void setStreamEnd(boolean p_EndOfStream, boolean p_Cancelled, boolean p_Error)
        {
            // A cut, cancelled or failed stream hands nothing on. The request still ends, so a
            // later change asks again.
            if ((!p_EndOfStream) || p_Cancelled || p_Error)
            {
                System.out.println("MediaServer: " + m_FileName + " not received" + (m_StreamStarted ? " (stream broken)" : "")
                        + ((m_StreamException != null) ? ": " + m_StreamException.getMessage() : ""));
            }
            else
            {
                handOnMediaSource();
            }

            // Ended only now: while the new copy is handed on, an object that names an older checksum asks for no second copy
            synchronized (s_RequestMediaSources)
            {
                // Removed only if it is still this request, so a newer request of the same name
                // stays.
                if (s_RequestMediaSources.get(m_FileName) == this)
                    s_RequestMediaSources.remove(m_FileName);
            }
        }

        /**
         * Closes the source of an old copy, which detaches it from the media objects that use it and closes their players,
         * and hands a source opened anew on the stored file to those objects and to every waiting one.
         */
        private void handOnMediaSource()
        {
            // Gathered before the old source is closed, because closing it detaches the source
            // from these objects.
            ArrayList<MediaObject_Server> o_MediaObject_Servers = MediaObject_Server.getMediaObject_Servers_Copy_ByFile(m_FileName);
            File o_File = getMediaFile(m_FileName);
            // For an unknown type nothing is handed on, and the waiting objects stay listed.
            if (o_File == null)
                return;
            MediaSource.closeMediaSource(o_File);
            MediaSource o_MediaSource = MediaSource.getMediaSource(o_File);

            synchronized (m_MediaObject_Servers)
            {
                // An object that both used the old copy and waited is listed twice, and then gets
                // the source twice.
                o_MediaObject_Servers.addAll(m_MediaObject_Servers);
                m_MediaObject_Servers.clear();
            }
            // Sources are set outside the lock, on a copy of the list.
            for (int intObject = 0; intObject < o_MediaObject_Servers.size(); intObject++)
            {
                o_MediaObject_Servers.get(intObject).setMediaSource(o_MediaSource);
            }
        }
    }

}
