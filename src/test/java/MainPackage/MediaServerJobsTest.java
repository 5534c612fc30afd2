/*
 * Starts one media server for the whole class and drives it the way a control client would,
 * through MediaControlClient sockets. After each command it checks the server's windows, the files
 * in its media folders, its media objects and what its players report. The tests run in the order
 * fixed by @Order and share the server's state: the port changed in test 2 is the one later tests
 * read back, and files written to the media folders stay there. After each test the client is
 * closed, and the next test starts only once the server counts no client. Every check polls with
 * waitFor instead of assuming a fixed delay.
 */
package MainPackage;

import static MainPackage.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import ConfigurationPackage.MediaServer_Configuration;
import ConfigurationPackage.MediaServer_Help;

import ControlClientPackage.MediaControlClient;

import GalriRa.MediaObject_Server;
import GalriRa.MediaSource;

import MediaPackage.JFrame_MediaSurface;

import ToolsGraphics.JLabelBackground;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One test for each job of the media server, driven through a socket as a control client would. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MediaServerJobsTest
{
    /**
     * JUnit creates a new instance for each test, so this starts null. closeClient only closes a
     * client made by the current test.
     */
    private MediaControlClient m_Client;

    @BeforeAll
    public static void startServer() throws Exception
    {
        TestServer.start();
    }

    @AfterEach
    public void closeClient() throws Exception
    {
        if (m_Client != null)
            m_Client.close();
        // Waits until the server has dropped the closed client, so the next test does not find a
        // leftover connection in the client count. Tests that make no client pass at once, since
        // the count is already 0.
        waitFor(() -> MediaServer.getMediaServer_Communication().getMediaController().getLiveDBClientCount() == 0, "client gone");
    }

    /**
     * Opens a TCP connection to the loopback port and closes it at once. Any failure, such as a
     * refused connection, counts as not listening.
     */
    private static boolean listening(int p_Port)
    {
        try (Socket o_Socket = new Socket("127.0.0.1", p_Port))
        {
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /** Adds an object for a new data file and waits until it has its source. */
    private MediaObject_Server add(String p_Producer, String p_ID, String p_Name, byte[] p_Content) throws Exception
    {
        File o_File = dataFile(p_Name, p_Content);
        // The command gives the full path of the data file. The server stores the file under its
        // name alone in the folder for its type, as the checks on the Images folder show.
        m_Client.command("add " + p_Producer + " " + p_ID + " " + o_File);
        // Both conditions are needed because the object can exist before its source is attached
        // while the file is still requested. The first check also keeps the second call from
        // dereferencing null.
        waitFor(() -> (MediaObject_Server.getMediaObject_Server(p_Producer, p_ID) != null)
                && (MediaObject_Server.getMediaObject_Server(p_Producer, p_ID).getMediaSource() != null), p_Name + " shown");
        return MediaObject_Server.getMediaObject_Server(p_Producer, p_ID);
    }

    /** Paints the media surface and tells whether it has the color at the given fractions of its width and height. */
    private static boolean painted(Color p_Color, double p_X, double p_Y)
    {
        JPanel o_Surface = MediaServer.getJFrame_MediaSurface().getJPanel_MediaSurface();
        // The offscreen image has the panel's current size, so the fractions below scale with the
        // surface.
        BufferedImage o_Image = new BufferedImage(o_Surface.getWidth(), o_Surface.getHeight(), BufferedImage.TYPE_INT_RGB);
        try
        {
            // Painting runs on the event thread so the panel is not read in the middle of a Swing
            // change. A failed or interrupted invokeAndWait counts as not painted, and waitFor
            // simply polls again.
            EventQueue.invokeAndWait(() -> o_Surface.paint(o_Image.createGraphics()));
        }
        catch (Exception ex)
        {
            return false;
        }
        // Fractions become pixels by truncation: on a 1920 by 1080 surface, 0.75 gives x 1440 and
        // y 810. The colors must match exactly, and a fraction of 1.0 would fall outside the
        // image.
        return o_Image.getRGB((int) (o_Image.getWidth() * p_X), (int) (o_Image.getHeight() * p_Y)) == p_Color.getRGB();
    }

    private static JLabelBackground infoLabel()
    {
        // Takes the first JLabelBackground in the content pane as the information label.
        return find(MediaServer.getJFrame_MediaSurface().getContentPane(), JLabelBackground.class, o -> true);
    }

    //##########

    @Test
    @Order(1)
    public void startShowsInfoListensAndAnswersAutoDetect() throws Exception
    {
        int intPort = getStartPort();
        // The server must run on the port that TestServer set for the "test" addition, not on a
        // default.
        assertEquals(intPort, MediaServer.getMediaServer_Communication().getServerPort(), "port from the settings of the addition");
        assertTrue(listening(intPort));

        JLabelBackground o_Info = infoLabel();
        // The label can be showing before its text is set, so both conditions are polled together.
        waitFor(() -> o_Info.isShowing() && o_Info.getText().contains(JFrame_MediaSurface.MEDIASERVER_STARTED), "info panel");
        String stringText = o_Info.getText();
        // The information names the server followed by the addition, here "test".
        assertTrue(stringText.contains(MediaServer.getMediaServer_Configuration().getServerName() + " test"));
        assertTrue(stringText.contains(String.valueOf(intPort)));
        assertTrue(stringText.contains(JFrame_MediaSurface.CONFIGURATION_REMARK));

        // Sends a one-byte datagram to UDP port 15109 on loopback and expects an answer ending in
        // ";port;addition", for example ";5000;test" for port 5000. The 5-second timeout turns a
        // missing answer into a SocketTimeoutException and a failed test.
        try (DatagramSocket o_Socket = new DatagramSocket())
        {
            o_Socket.setSoTimeout(5000);
            o_Socket.send(new DatagramPacket(new byte[] {1}, 1, InetAddress.getLoopbackAddress(), 15109));
            DatagramPacket o_Answer = new DatagramPacket(new byte[1024], 1024);
            o_Socket.receive(o_Answer);
            String stringAnswer = new String(o_Answer.getData(), 0, o_Answer.getLength(), StandardCharsets.UTF_8);
            assertTrue(stringAnswer.endsWith(";" + intPort + ";test"), stringAnswer);
        }
    }

    @Test
    @Order(2)
    public void configurationOpensChangesPortAndScreens() throws Exception
    {
        MediaServer_Configuration o_Configuration = MediaServer.getMediaServer_Configuration();
        JLabelBackground o_Info = infoLabel();
        // A single synthetic click at (5,5) on the information label, dispatched on the event
        // thread, must open the configuration window.
        EventQueue.invokeAndWait(() -> o_Info.dispatchEvent(new MouseEvent(o_Info, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        waitFor(o_Configuration::isShowing, "configuration shown");

        assertNotNull(find(o_Configuration.getContentPane(), JLabel.class, o -> o_Configuration.getServerName().equals(o.getText())));
        // The network list has no name to search by, so it is found by its cell renderer class.
        JList<?> o_Network = find(o_Configuration.getContentPane(), JList.class, o -> o.getCellRenderer() instanceof BrataTia.MediaServer_Communication.NetworkDescriptionCellRenderer);
        assertTrue(o_Network.getModel().getSize() > 0);

        // a new port starts the server there and is saved
        int intPort = freePort();
        // The field and the button are handled in one event-thread task, so the click reads the
        // new port text.
        EventQueue.invokeAndWait(() ->
        {
            find(o_Configuration.getContentPane(), JTextField.class, o -> true).setText(String.valueOf(intPort));
            find(o_Configuration.getContentPane(), JButton.class, o -> o.getText().startsWith("Set port")).doClick();
        });
        waitFor(() -> listening(intPort) && MediaServer.getMediaServer_Communication().getIsConnected(), "server on the new port");
        // Reads the settings in the order they are written: an int, two UTF strings, then the port
        // as the fourth value. Any read error, for example while the file is being rewritten, just
        // means "not yet".
        waitFor(() ->
        {
            try (ObjectInputStream o_Stream = new ObjectInputStream(new FileInputStream(MediaServer.getSettingsFile("test"))))
            {
                o_Stream.readInt();
                o_Stream.readUTF();
                o_Stream.readUTF();
                return o_Stream.readInt() == intPort;
            }
            catch (Exception ex)
            {
                return false;
            }
        }, "port saved");

        // screens applied: the surface covers the chosen screen and the clients get its size
        m_Client = client();
        // The screen list is told apart from the network list by the type of its first element.
        JList<?> o_Screens = find(o_Configuration.getContentPane(), JList.class, o -> (o.getModel().getSize() > 0) && (o.getModel().getElementAt(0) instanceof GraphicsDeviceToolsPackage.GraphicsDeviceTools.GraphicsDeviceDescription));
        EventQueue.invokeAndWait(() ->
        {
            o_Screens.setSelectedIndex(0);
            find(o_Configuration.getContentPane(), JButton.class, o -> o.getText().startsWith("Apply screens")).doClick();
        });
        // A client learns the new surface size from a MediaServerInfo message, shown as
        // "MediaServerInfo WxH".
        String stringInfo = expect(m_Client, "MediaServerInfo");
        assertEquals(1, MediaServer.getJFrame_MediaSurface().getGraphicsDeviceDescriptions().size());
        assertEquals("MediaServerInfo " + MediaServer.getJFrame_MediaSurface().getWidth() + "x" + MediaServer.getJFrame_MediaSurface().getHeight(), stringInfo);
        assertTrue(infoLabel().getText().contains(JFrame_MediaSurface.MEDIASERVER_SCREEN));

        // the additional instance is kept: its button stays off until the instance has ended
        writeSettings("test2", freePort());
        JButton o_Additional = find(o_Configuration.getContentPane(), JButton.class, o -> o.getText().startsWith("Additional"));
        EventQueue.invokeAndWait(o_Additional::doClick);
        waitFor(() -> ProcessHandle.current().children().count() > 0, "additional instance started");
        // An empty task runs only after every task queued before it, so the button state is read
        // after the click's updates.
        EventQueue.invokeAndWait(() -> {});
        assertFalse(o_Additional.isEnabled(), "button off while the additional instance runs");
        // Ends the child processes. The button must turn back on only once the instance is gone.
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
        waitFor(o_Additional::isEnabled, "button on after the additional instance ended");
    }

    @Test
    @Order(3)
    public void clientConnectsAndLeaves() throws Exception
    {
        JPanel o_Surface = MediaServer.getJFrame_MediaSurface().getJPanel_MediaSurface();
        // Connects directly to the port the server reports now, which test 2 changed.
        m_Client = new MediaControlClient("127.0.0.1", MediaServer.getMediaServer_Communication().getServerPort());
        assertEquals("MediaServerInfo " + MediaServer.getJFrame_MediaSurface().getWidth() + "x" + MediaServer.getJFrame_MediaSurface().getHeight(),
                expect(m_Client, "MediaServerInfo"));
        // With a client connected, the surface panel takes the place of the information label.
        waitFor(() -> o_Surface.isVisible() && !infoLabel().isShowing(), "info panel hidden");

        add("vip", "j3", "j3.png", png(Color.RED));
        m_Client.close();
        // Closing the client also closes its media objects, so the object leaves the registry.
        waitFor(() -> MediaObject_Server.getMediaObject_Server("vip", "j3") == null, "object closed");
        waitFor(() -> !o_Surface.isVisible() && infoLabel().isShowing(), "info panel shown");
    }

    @Test
    @Order(4)
    public void missingFileIsRequestedStoredAndShown() throws Exception
    {
        m_Client = client();
        byte[] o_Content = png(Color.RED);
        // waitForPlayer's later checks are measured from this mark, taken before the add.
        int intMark = mark();
        MediaObject_Server o_Object = add("vip", "j4", "j4.png", o_Content);
        // The server has no j4.png yet, so it must ask the client for the file.
        expect(m_Client, "RefreshMediaSource j4.png");

        // The streamed copy is stored byte for byte in the Images folder.
        assertArrayEquals(o_Content, Files.readAllBytes(new File(MediaServer.getMediaServerDirectory_Images(), "j4.png").toPath()));
        assertEquals("j4.png", o_Object.getMediaSource().getFileName());
        // An image object has two players, Image 0 and Image 1. Both must report after the mark.
        waitForPlayer(intMark, "Image 0", "inside=true");
        waitForPlayer(intMark, "Image 1", "");
    }

    @Test
    @Order(5)
    public void presentFileIsUsedAndAnOldCopyRefreshed() throws Exception
    {
        m_Client = client();
        byte[] o_Content = png(Color.GREEN);
        // Writes the same bytes the client holds, so the server already has the file.
        Files.write(new File(MediaServer.getMediaServerDirectory_Images(), "j5.png").toPath(), o_Content);
        MediaSource o_Source = add("vip", "j5", "j5.png", o_Content).getMediaSource();
        // Waits one second for any message. Null means the server requested nothing.
        assertNull(m_Client.nextReceived(1000), "no request for a file the server has");

        // the server holds an old copy: the source is attached at once, and the object shows the new copy when it arrives
        Files.write(new File(MediaServer.getMediaServerDirectory_Images(), "j5b.png").toPath(), png(Color.BLUE));
        // The server's j5b.png is blue and the client's is yellow, so the copies differ and the
        // server must fetch the client's copy.
        add("vip", "j5b", "j5b.png", png(Color.YELLOW));
        m_Client.command("play vip j5b on");
        expect(m_Client, "RefreshMediaSource j5b.png");
        // Yellow in the middle of the surface shows that the new copy reached the player.
        waitFor(() -> painted(Color.YELLOW, 0.5, 0.5), "new copy shown");
        // j5 keeps the very same source object, so refreshing j5b reopened no other file.
        assertSame(o_Source, MediaObject_Server.getMediaObject_Server("vip", "j5").getMediaSource());
    }

    @Test
    @Order(6)
    public void badTransfersAreCancelledAndRefusalsEndTheRequest() throws Exception
    {
        m_Client = client();
        File o_File = dataFile("j6.png", png(Color.RED));

        // A target name with "../" would land outside the Images folder. The server cancels the
        // stream, and nothing appears in the parent folder.
        m_Client.command("send " + o_File + " ../j6.png");
        assertTrue(expect(m_Client, "StreamCancel").contains("Could not create file"));
        assertFalse(new File(MediaServer.getMediaServerDirectory_Images().getParentFile(), "j6.png").exists());

        // A directory named j6dir.png, kept non-empty by its child "keep", stands where the file
        // would go, so deleting the old file fails.
        assertTrue(new File(MediaServer.getMediaServerDirectory_Images(), "j6dir.png/keep").mkdirs());
        m_Client.command("send " + o_File + " j6dir.png");
        assertTrue(expect(m_Client, "StreamCancel").contains("Could not delete old file"));

        // After "refuse", the client refuses the next request, as the expected "-> refused" text
        // shows.
        m_Client.command("refuse");
        m_Client.command("add vip j6 " + o_File);
        expect(m_Client, "RefreshMediaSource j6.png " + o_File + " -> refused");
        // the refused request has ended, so a change of the object asks again and the object gets the file
        waitFor(() -> MediaServer.getRequestMediaSource("j6.png") == null, "request ended");
        m_Client.command("change vip j6");
        expect(m_Client, "RefreshMediaSource j6.png " + o_File + " -> streamed");
        waitFor(() -> MediaObject_Server.getMediaObject_Server("vip", "j6").getMediaSource() != null, "object got the file");
    }

    @Test
    @Order(7)
    public void changeReachesThePlayersAndSwitchesTheSource() throws Exception
    {
        m_Client = client();
        byte[] o_Content = png(Color.RED);
        MediaObject_Server o_Object = add("vip", "j7", "j7.png", o_Content);
        m_Client.command("play vip j7 on");
        // The four numbers place the image in the lower right quarter, which the paint checks at
        // 0.75 and 0.25 confirm.
        m_Client.command("change vip j7 0.5 0.5 0.5 0.5");
        waitFor(() -> o_Object.getLiveShowMediaObjectDescription().getMediaRelativePositionSize().x == 0.5, "change received");

        // the player paints the image only in its new region
        waitFor(() -> painted(Color.RED, 0.75, 0.75) && !painted(Color.RED, 0.25, 0.25), "image painted in its new region");

        // another source name: the new file is requested and used, the old file stays as it was
        File o_NewFile = dataFile("j7b.txt", "hello".getBytes(StandardCharsets.UTF_8));
        // A new path as the source gives the object another file name, so the server requests
        // j7b.txt.
        m_Client.command("change vip j7 " + o_NewFile);
        expect(m_Client, "RefreshMediaSource j7b.txt");
        waitFor(() -> (o_Object.getMediaSource() != null) && o_Object.getMediaSource().getFileName().equals("j7b.txt"), "source switched");
        // Switching the source writes only the new file and leaves j7.png unchanged.
        assertArrayEquals(o_Content, Files.readAllBytes(new File(MediaServer.getMediaServerDirectory_Images(), "j7.png").toPath()));
    }

    @Test
    @Order(8)
    public void removeClosesTheObjectAndItsPlayers() throws Exception
    {
        m_Client = client();
        add("vip", "j8", "j8.png", png(Color.RED));
        int intMark = mark();
        m_Client.command("remove vip j8");
        waitFor(() -> MediaObject_Server.getMediaObject_Server("vip", "j8") == null, "object removed");
        // After removal, both players report the reset state: zero fade and volume, position 0,
        // not playing and not inside.
        waitForPlayer(intMark, "Image 0", "fade=0.0 volume=0.0 position=0 playing=false inside=false");
        waitForPlayer(intMark, "Image 1", "fade=0.0 volume=0.0 position=0 playing=false inside=false");
    }

    @Test
    @Order(9)
    public void playStatusReachesThePlayersOfItsProducer() throws Exception
    {
        m_Client = client();
        add("vip", "j9", "j9.png", png(Color.RED));
        add("jingle", "j9", "j9.txt", "jingle".getBytes(StandardCharsets.UTF_8));

        int intMark = mark();
        // "on 3" starts the vip object. Player 0 goes to full fade and volume, while player 1
        // stays at zero; both are inside.
        m_Client.command("play vip j9 on 3");
        waitForPlayer(intMark, "Image 0", "fade=1.0 volume=1.0 position=0 playing=true inside=true");
        waitForPlayer(intMark, "Image 1", "fade=0.0 volume=0.0 position=0 playing=false inside=true");

        // The jingle producer has its own Text player under the same ID j9, so this status must
        // not be confused with the vip one.
        m_Client.command("play jingle j9 on");
        waitForPlayer(intMark, "Text 0", "playing=true");
        intMark = mark();
        m_Client.command("play vip j9 off");
        waitForPlayer(intMark, "Image 0", "playing=false");
    }

    @Test
    @Order(10)
    public void mainTransparencyAndVolumeAreClamped() throws Exception
    {
        m_Client = client();
        add("vip", "j10", "j10.png", png(Color.RED));

        int intMark = mark();
        // 0.5 passes unchanged. 7 ends as fade 1.0 and -3 ends as volume 0.0, so out-of-range
        // values are clamped to 0..1.
        m_Client.command("transparency 0.5");
        waitForPlayer(intMark, "Image 0", "fade=0.5 volume=1.0");
        // Each step takes a new mark, so an entry from the previous step cannot satisfy the next
        // check.
        intMark = mark();
        m_Client.command("transparency 7");
        waitForPlayer(intMark, "Image 0", "fade=1.0 volume=1.0");
        intMark = mark();
        m_Client.command("volume -3");
        waitForPlayer(intMark, "Image 0", "fade=1.0 volume=0.0");
    }

    @Test
    @Order(11)
    public void sweepForgetsUnusedSources() throws Exception
    {
        m_Client = client();
        MediaSource o_Source = add("vip", "j11", "j11.png", png(Color.RED)).getMediaSource();
        m_Client.command("remove vip j11");
        waitFor(() -> MediaObject_Server.getMediaObject_Server("vip", "j11") == null, "object removed");
        // Removing the object does not close its source: until a sweep, the file still maps to the
        // same MediaSource.
        assertSame(o_Source, MediaServer.getMediaSource("j11.png"));

        m_Client.command("sweep");
        // After the sweep the lookup yields a different result, so the old source has been
        // forgotten.
        waitFor(() -> MediaServer.getMediaSource("j11.png") != o_Source, "source forgotten");
    }

    @Test
    @Order(12)
    public void restartStartsANewInstanceAndShutdownEndsIt() throws Exception
    {
        int intPort = freePort();
        writeSettings("child", intPort);
        // the jar's folder has a space, and the restart starts the jar of its own folder
        File o_Jar = new File("target/jar folder/LiveShow_MediaServer.jar");
        o_Jar.getParentFile().mkdirs();
        Files.copy(new File("target/LiveShow_MediaServer.jar").toPath(), o_Jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Starts the copied jar as a separate JVM with the addition "child", whose settings hold
        // the free port. Its output goes to target/child.log.
        ProcessBuilder o_ProcessBuilder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", o_Jar.getPath(), "child");
        o_ProcessBuilder.redirectErrorStream(true).redirectOutput(new File("target/child.log"));
        Process o_Process = o_ProcessBuilder.start();
        try
        {
            waitFor(() -> listening(intPort), "child started");
            m_Client = new MediaControlClient("127.0.0.1", intPort);
            expect(m_Client, "MediaServerInfo");
            m_Client.command("restart");
            // The restart starts a new instance with the same addition and then ends this process,
            // so the process must exit within 20 seconds.
            assertTrue(o_Process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS), "child ended");

            // the restarted instance has the same addition, so it starts on the port of its settings
            waitFor(() -> listening(intPort), "restarted instance");
            m_Client = new MediaControlClient("127.0.0.1", intPort);
            expect(m_Client, "MediaServerInfo");
            m_Client.command("shutdown");
            // Shutdown closes the connection from the server side before that instance ends.
            expect(m_Client, "connection closed by server");
            waitFor(() -> !listening(intPort), "restarted instance ended");
        }
        finally
        {
            // Kills the first process if it still runs. The restarted instance is a separate
            // process and is not held here.
            o_Process.destroyForcibly();
        }
    }

    @Test
    @Order(13)
    public void aVideoThatFailsAnalysisIsReported() throws Exception
    {
        m_Client = client();
        byte[] o_Content = new byte[4096];
        // A fixed seed of 13 gives the same 4096 random bytes on every run. Named .mp4, they go to
        // the video analysis and fail it.
        new Random(13).nextBytes(o_Content);
        add("vip", "j13", "j13.mp4", o_Content);
        String stringResult = expect(m_Client, "VideoAnalyzerResult");
        // The result names the file and the server name, then ok=false.
        assertTrue(stringResult.startsWith("VideoAnalyzerResult j13.mp4 " + MediaServer.getMediaServer_Configuration().getServerName() + " ok=false"), stringResult);
    }

    @Test
    @Order(14)
    public void helpShowsThePageOfTheFocusedWindowAndWalksItsHistory() throws Exception
    {
        MediaServer_Help o_Help = MediaServer.getMediaServer_Help();
        MediaServer_Configuration o_Configuration = MediaServer.getMediaServer_Configuration();
        EventQueue.invokeAndWait(() ->
        {
            o_Configuration.setVisible(true);
            find(o_Configuration.getContentPane(), JButton.class, o -> "Help".equals(o.getText())).doClick();
        });
        waitFor(o_Help::isShowing, "help shown");
        Thread.sleep(500);

        JEditorPane o_Page = find(o_Help.getContentPane(), JEditorPane.class, o -> true);
        // Both history buttons carry icons and no text. The first one found is taken as Back and
        // the other as Next.
        JButton o_Back = find(o_Help.getContentPane(), JButton.class, o -> o.getIcon() != null);
        JButton o_Next = find(o_Help.getContentPane(), JButton.class, o -> (o.getIcon() != null) && (o != o_Back));

        // Tells the help window that the surface has focus, which must load the surface's help
        // page.
        EventQueue.invokeAndWait(() -> o_Help.setActualFocus(MediaServer.getJFrame_MediaSurface()));
        waitFor(() -> String.valueOf(o_Page.getPage()).endsWith("/Help/Help/Frame_MediaSurface.html"), "page of the surface");

        File o_Link = new File("Help/Help/MediaServer_Configuration.html");
        // Calls the link handler directly with an ACTIVATED event for the configuration page, as a
        // click on the link would.
        EventQueue.invokeAndWait(() -> o_Help.hyperlinkUpdate(new HyperlinkEvent(o_Page, HyperlinkEvent.EventType.ACTIVATED, toURL(o_Link))));
        waitFor(() -> String.valueOf(o_Page.getPage()).endsWith("/Help/Help/MediaServer_Configuration.html"), "link followed");

        EventQueue.invokeAndWait(o_Back::doClick);
        waitFor(() -> String.valueOf(o_Page.getPage()).endsWith("/Help/Help/Frame_MediaSurface.html"), "back");
        EventQueue.invokeAndWait(o_Next::doClick);
        waitFor(() -> String.valueOf(o_Page.getPage()).endsWith("/Help/Help/MediaServer_Configuration.html"), "next");
    }

    /**
     * Turns a relative file into an absolute file URL. The checked exception is rethrown unchecked
     * so that this can be called inside a lambda.
     */
    private static java.net.URL toURL(File p_File)
    {
        try
        {
            return p_File.getAbsoluteFile().toURI().toURL();
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
