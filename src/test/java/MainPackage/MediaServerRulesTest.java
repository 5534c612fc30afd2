/*
 * Checks the server's rules directly on its classes, against one shared running server: media
 * types by file extension, names resolved inside the media folders, how media objects apply play
 * statuses, the per-producer object registry, the help window's history, the start command and the
 * media source cache. Play-status tests take a mark of the captured server output, push a status
 * into a media object, then wait for the matching player line printed after that mark. Each
 * assertion therefore reads only output caused by its own step. Objects built here are closed in
 * finally blocks, so they are closed even when an assertion fails.
 */
package MainPackage;

import static MainPackage.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import BrataTia.MediaServer_Client;

import ConfigurationPackage.MediaServer_Help;

import GalriRa.LiveShowMediaObjectDescription;
import GalriRa.MediaObject_PlayStatus;
import GalriRa.MediaObject_Server;
import GalriRa.MediaSource;

import RunPackage.Run_LiveShowMediaServer;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.awt.Color;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: media types, media folder, play status, registries, help history, start command. */
public class MediaServerRulesTest
{
    /**
     * Runs once for this class; TestServer.start returns at once when another class has already
     * started the server, so all classes share one server.
     */
    @BeforeAll
    public static void startServer() throws Exception
    {
        TestServer.start();
    }

    /** An image object of the producer, its two players joined to the surface; frames [start, start + length). */
    private static MediaObject_Server imageObject(String p_Producer, String p_ID, long p_FrameStart, long p_FrameLength) throws Exception
    {
        // The object is built from this description, and the producer goes both into the
        // description and into the constructor.
        LiveShowMediaObjectDescription o_Description = new LiveShowMediaObjectDescription();
        o_Description.setID(p_ID);
        o_Description.setProducer(p_Producer);
        // Type 1001 is the image type, the one mediaTypeFollowsTheExtension gets for png and jpg.
        o_Description.setMediaType(1001);
        o_Description.setFrameStart(p_FrameStart);
        o_Description.setFrameLength(p_FrameLength);
        // No client is passed, which anObjectWithoutAClientKeepsItsSourceWhenAMissingOneIsNamed
        // relies on.
        MediaObject_Server o_Object = new MediaObject_Server(null, p_Producer, o_Description);
        // Every call rewrites the same rules_red.png file and looks it up through getMediaSource,
        // which hands back the cached source for a path it already knows.
        o_Object.setMediaSource(MediaSource.getMediaSource(dataFile("rules_red.png", png(Color.RED))));
        return o_Object;
    }

    /** A play status whose header has the frame position and fade, with the given objects' main players playing at the main frame. */
    private static MediaObject_PlayStatus playStatus(long p_FramePosition, double p_Fade, long p_MainFrame, long p_PreFrame, String... p_IDs)
    {
        // With no IDs the status lists no objects and only its header counts, which is how a
        // status without either object is built.
        MediaObject_PlayStatus o_PlayStatus = new MediaObject_PlayStatus();
        o_PlayStatus.setFramePosition(p_FramePosition);
        o_PlayStatus.setFadeProgress(p_Fade);
        for (String stringID : p_IDs)
        {
            MediaObject_PlayStatus.ObjectPlayStatus o_Status = new MediaObject_PlayStatus.ObjectPlayStatus(stringID);
            // For this call the fade test reads playing=true from the main player and
            // playing=false from the pre player.
            o_Status.setIsPlaying(true, false);
            o_Status.getObjectPlayStatusPlayer().setMediaPositionFrame(p_MainFrame);
            o_Status.getObjectPlayStatusPlayer_Pre().setMediaPositionFrame(p_PreFrame);
            o_PlayStatus.addObjectPlayStatus(o_Status);
        }
        return o_PlayStatus;
    }

    @Test
    public void mediaTypeFollowsTheExtension()
    {
        // The type comes from the last extension, in any letter case: 1001 for images, 1002 for
        // videos, 1003 for text; other extensions, no extension and null give -1.
        assertEquals(1001, MediaSource.autoDetectMediaType("a.jpg"));
        // The dot in the folder name dir.v2 is not taken as the extension.
        assertEquals(1001, MediaSource.autoDetectMediaType("dir.v2/Photo.PNG"));
        assertEquals(1002, MediaSource.autoDetectMediaType("clip.MP4"));
        assertEquals(1002, MediaSource.autoDetectMediaType("x.webm"));
        assertEquals(1003, MediaSource.autoDetectMediaType("notes.txt"));
        assertEquals(1003, MediaSource.autoDetectMediaType("page.HTML"));
        assertEquals(-1, MediaSource.autoDetectMediaType("x.doc"));
        assertEquals(-1, MediaSource.autoDetectMediaType("x.png.bak"));
        assertEquals(-1, MediaSource.autoDetectMediaType("README"));
        assertEquals(-1, MediaSource.autoDetectMediaType(null));
        // a name without a dot has no extension, even when the whole name reads like one
        assertEquals(-1, MediaSource.autoDetectMediaType("png"), "a file named png has no extension");
    }

    @Test
    public void aFileNameCannotLeaveTheMediaFolder() throws Exception
    {
        // calculateMediaFile maps a media type and a name to a file in that type's folder, and
        // gives null when the name would resolve outside it.
        MediaServer_Client o_Client = new MediaServer_Client(null);
        File o_Images = MediaServer.getMediaServerDirectory_Images();
        // ../Images_x/x.png checks that a sibling folder whose name starts with the images
        // folder's name is not taken as inside it; ".." alone names the parent folder itself.
        for (String stringEscape : new String[] {"../x.png", "/../x.png", "sub/../../x.png", "../Images_x/x.png", ".."})
            assertNull(o_Client.calculateMediaFile(1001, stringEscape), stringEscape);

        // A ".." that stays inside the folder is allowed; both sides are made canonical because
        // only the resolved location is asserted.
        File o_Inside = o_Client.calculateMediaFile(1001, "sub/../x.png");
        assertNotNull(o_Inside);
        assertEquals(new File(o_Images, "x.png").getCanonicalFile(), o_Inside.getCanonicalFile());

        // A plain name gives exactly the absolute folder path plus the name, compared without
        // making it canonical.
        File o_Plain = o_Client.calculateMediaFile(1001, "x.png");
        assertEquals(new File(o_Images.getAbsolutePath(), "x.png"), o_Plain);
        assertEquals(new File(MediaServer.getMediaServerDirectory_Text().getAbsolutePath(), "t.txt"), o_Client.calculateMediaFile(1003, "t.txt"));
        // Type 1004 gives null, and so does a null name.
        assertNull(o_Client.calculateMediaFile(1004, "x.png"));
        assertNull(o_Client.calculateMediaFile(1001, null));
    }

    @Test
    public void aMissingVipStopsWhileAMissingJingleKeepsItsStatus() throws Exception
    {
        // Both objects use the same image and frames, so they differ only in their producer, vip
        // or jingle.
        MediaObject_Server o_Vip = imageObject("vip", "rules_vip", 0, 1000000);
        MediaObject_Server o_Jingle = imageObject("jingle", "rules_jingle", 0, 1000000);
        try
        {
            // both play: the vip main player at frame 1001 (40040 ms), the jingle at frame 2002 (80080 ms)
            int intMark = mark();
            o_Vip.setMediaObject_PlayStatus(playStatus(0, 1.0, 1001, 0, "rules_vip"));
            o_Jingle.setMediaObject_PlayStatus(playStatus(0, 1.0, 2002, 0, "rules_jingle"));
            // Frames convert at 40 ms each: 1001 × 40 = 40040 and 2002 × 40 = 80080. Both main
            // players print as Image 0, so only the position tells the two lines apart.
            waitForPlayer(intMark, "Image 0", "position=40040 playing=true");
            waitForPlayer(intMark, "Image 0", "position=80080 playing=true");

            // a status without either: the vip takes its header and stops, the jingle ignores it
            intMark = mark();
            // No IDs and fade 0.5; the same instance goes to both objects.
            MediaObject_PlayStatus o_Empty = playStatus(0, 0.5, 0, 0);
            o_Vip.setMediaObject_PlayStatus(o_Empty);
            o_Jingle.setMediaObject_PlayStatus(o_Empty);
            // The vip keeps position 40040, but it stops and takes fade 0.5 from the header.
            String stringVip = waitForPlayer(intMark, "Image 0", "position=40040 playing=false");
            assertTrue(stringVip.contains("fade=0.5 "), stringVip);

            intMark = mark();
            // A refresh makes the jingle print its current state, which must still show fade 1.0,
            // playing and position 80080.
            o_Jingle.refreshMediaPlayer();
            String stringJingle = waitForPlayer(intMark, "Image 0", "position=80080");
            assertTrue(stringJingle.contains("fade=1.0 ") && stringJingle.contains("playing=true"), stringJingle);
        }
        finally
        {
            o_Vip.close();
            o_Jingle.close();
        }
    }

    @Test
    public void preAndMainFadeAgainstEachOtherAndPositionFollowsTheFrame() throws Exception
    {
        // frames [100, 150); main player at frame 250 (10000 ms), pre player at frame 75 (3000 ms)
        MediaObject_Server o_Object = imageObject("vip", "rules_fade", 100, 50);
        try
        {
            // Frame 149 is the last frame inside [100, 150), so both players report inside=true;
            // the main player gets fade 0.25 and the pre player 1 − 0.25 = 0.75.
            int intMark = mark();
            o_Object.setMediaObject_PlayStatus(playStatus(149, 0.25, 250, 75, "rules_fade"));
            // The trailing space in "position=10000 " keeps it from matching a longer number such
            // as 100000.
            String stringMain = waitForPlayer(intMark, "Image 0", "position=10000 ");
            String stringPre = waitForPlayer(intMark, "Image 1", "position=3000 ");
            assertTrue(stringMain.contains("fade=0.25 ") && stringMain.contains("playing=true inside=true"), stringMain);
            assertTrue(stringPre.contains("fade=0.75 ") && stringPre.contains("playing=false inside=true"), stringPre);

            // 150 is the first frame past the end and 99 the one before the start; both must give
            // inside=false while the positions stay at 10000 ms.
            for (long longFrame : new long[] {150, 99})
            {
                intMark = mark();
                o_Object.setMediaObject_PlayStatus(playStatus(longFrame, 0.25, 250, 75, "rules_fade"));
                stringMain = waitForPlayer(intMark, "Image 0", "position=10000 ");
                // inside is the last field of the line, so endsWith checks its value exactly.
                assertTrue(stringMain.endsWith("inside=false"), "frame " + longFrame + ": " + stringMain);
            }
        }
        finally
        {
            o_Object.close();
        }
    }

    @Test
    public void anObjectWithoutAClientKeepsItsSourceWhenAMissingOneIsNamed() throws Exception
    {
        MediaObject_Server o_Object = imageObject("vip", "rules_missing", 0, 100);
        MediaSource o_Source = o_Object.getMediaSource();
        try
        {
            // A description that names only a file this test never writes.
            LiveShowMediaObjectDescription o_Description = new LiveShowMediaObjectDescription();
            o_Description.setSourceName("rules_missing.png");
            assertDoesNotThrow(() -> o_Object.refreshLiveShowMediaObjectDescription(o_Description));
            // The object must keep the very same source instance rather than drop or replace it.
            assertSame(o_Source, o_Object.getMediaSource());
        }
        finally
        {
            o_Object.close();
        }
    }

    @Test
    public void producersKeepTheirObjectsOnce() throws Exception
    {
        // Only an ID is set; the object belongs to producer vip through the constructor.
        LiveShowMediaObjectDescription o_Description = new LiveShowMediaObjectDescription();
        o_Description.setID("rules_registry");
        MediaObject_Server o_Object = new MediaObject_Server(null, "vip", o_Description);
        try
        {
            // Adding under a producer other than the object's own is refused.
            assertFalse(MediaObject_Server.addMediaObject("other", o_Object));
            assertTrue(MediaObject_Server.addMediaObject("vip", o_Object));
            // Adding again still returns true but adds no second entry, as the count on the copy
            // shows.
            assertTrue(MediaObject_Server.addMediaObject("vip", o_Object));
            assertEquals(1, MediaObject_Server.getMediaObjects_Server_Copy("vip").stream().filter(o -> o == o_Object).count());
            assertSame(o_Object, MediaObject_Server.getMediaObject_Server("vip", "rules_registry"));
            assertNull(MediaObject_Server.getMediaObject_Server("jingle", "rules_registry"));
            assertNull(MediaObject_Server.getMediaObject_Server("other", "rules_registry"));
            // A producer with no objects has no list at all, so the copy is null rather than
            // empty.
            assertNull(MediaObject_Server.getMediaObjects_Server_Copy("other"));

            assertTrue(MediaObject_Server.removeMediaObject("vip", o_Object));
            assertNull(MediaObject_Server.getMediaObject_Server("vip", "rules_registry"));
        }
        finally
        {
            o_Object.close();
        }
    }

    @Test
    public void helpHistoryGoesBackAndForthAndDropsTheForwardPartOnANewPage() throws Exception
    {
        // A one-element array lets the lambda run on the event thread hand the window back; the
        // window is built, driven and disposed on the event thread through invokeAndWait.
        MediaServer_Help[] o_Help = new MediaServer_Help[1];
        SwingUtilities.invokeAndWait(() -> o_Help[0] = new MediaServer_Help());
        try
        {
            // the first page is the configuration page, then the main page and the surface page
            URL o_Configuration = new File("Help/Help/MediaServer_Configuration.html").toURI().toURL();
            URL o_Main = new File("Help/Help/_MainWindow.html").toURI().toURL();
            URL o_Surface = new File("Help/Help/Frame_MediaSurface.html").toURI().toURL();
            // Back is the first button with an icon in component order and Next the next one, so
            // these lookups depend on the window's layout order.
            JEditorPane o_Pane = find(o_Help[0].getContentPane(), JEditorPane.class, p -> true);
            JButton o_Back = find(o_Help[0].getContentPane(), JButton.class, b -> b.getIcon() != null);
            JButton o_Next = find(o_Help[0].getContentPane(), JButton.class, b -> (b.getIcon() != null) && (b != o_Back));
            assertHelp(o_Pane, o_Configuration, o_Back, false, o_Next, false);

            SwingUtilities.invokeAndWait(() -> o_Help[0].setURL(o_Main, true));
            // The history is now configuration, main, surface, with surface current and nothing
            // ahead.
            SwingUtilities.invokeAndWait(() -> o_Help[0].setURL(o_Surface, true));
            assertHelp(o_Pane, o_Surface, o_Back, true, o_Next, false);
            // Clicks are run on the event thread, as a user's click would be.
            SwingUtilities.invokeAndWait(o_Back::doClick);
            assertHelp(o_Pane, o_Main, o_Back, true, o_Next, true);
            SwingUtilities.invokeAndWait(o_Back::doClick);
            assertHelp(o_Pane, o_Configuration, o_Back, false, o_Next, true);
            SwingUtilities.invokeAndWait(o_Next::doClick);
            assertHelp(o_Pane, o_Main, o_Back, true, o_Next, true);

            // a new page from the main page: the surface page is dropped, back leads to the main page
            SwingUtilities.invokeAndWait(() -> o_Help[0].setURL(o_Configuration, true));
            // The history is now configuration, main, configuration; Next is off because the
            // forward entry, the surface page, was dropped.
            assertHelp(o_Pane, o_Configuration, o_Back, true, o_Next, false);
            SwingUtilities.invokeAndWait(o_Back::doClick);
            assertHelp(o_Pane, o_Main, o_Back, true, o_Next, true);

            // the same holds when the new page equals the forward entry it drops
            SwingUtilities.invokeAndWait(() -> o_Help[0].setURL(o_Configuration, true));
            assertHelp(o_Pane, o_Configuration, o_Back, true, o_Next, false);
            SwingUtilities.invokeAndWait(o_Back::doClick);
            assertHelp(o_Pane, o_Main, o_Back, true, o_Next, true);
        }
        finally
        {
            SwingUtilities.invokeAndWait(() -> o_Help[0].dispose());
        }
    }

    /**
     * Only the page is waited for, up to 15 s; the button states are checked once right after, so
     * they must already be set when the page shows.
     */
    private static void assertHelp(JEditorPane p_Pane, URL p_Page, JButton p_Back, boolean p_BackEnabled, JButton p_Next, boolean p_NextEnabled) throws Exception
    {
        // the pane loads a page in the background
        waitFor(() -> p_Page.equals(p_Pane.getPage()), "help page " + p_Page);
        assertEquals(p_BackEnabled, p_Back.isEnabled(), "back enabled on " + p_Page);
        assertEquals(p_NextEnabled, p_Next.isEnabled(), "next enabled on " + p_Page);
    }

    @Test
    public void startCommandRunsTheJarWithTheCalculatedMemory() throws Exception
    {
        String stringJarDirectory = Run_LiveShowMediaServer.getJarDirectory();
        // The jar is expected in target and must exist, so this test needs the packaged jar.
        assertTrue(stringJarDirectory.endsWith("target"), stringJarDirectory);
        String stringJar = stringJarDirectory + File.separator + "LiveShow_MediaServer.jar";
        assertTrue(new File(stringJar).isFile(), stringJar);

        // The argument x comes after the jar path; with null nothing follows the jar.
        String stringCommand = Run_LiveShowMediaServer.getStartCommand("x");
        long longMin = Run_LiveShowMediaServer.s_MinMemory;
        long longMax = Run_LiveShowMediaServer.s_MaxMemory;
        assertTrue(stringCommand.startsWith("java -Xms" + longMin + "m -Xmx" + longMax + "m "), stringCommand);
        assertTrue(stringCommand.endsWith(" -jar " + stringJar + " x"), stringCommand);
        assertTrue(Run_LiveShowMediaServer.getStartCommand(null).endsWith(" -jar " + stringJar));

        // every -XX option of the command must be known to this Java, else the new instance does not start
        HotSpotDiagnosticMXBean o_HotSpot = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
        for (String stringPart : stringCommand.split(" "))
            if (stringPart.startsWith("-XX:"))
                assertDoesNotThrow(() -> o_HotSpot.getVMOption(stringPart.substring(4).replaceAll("^[+-]|=.*$", "")), stringPart);

        // The floor is 900 below 2.5e9 bytes of RAM, else 1500; the maximum is 40% of RAM in MiB,
        // but at least the floor. With 16 GiB, 17179869184 × 0.4 / 1048576 = 6553.6, so the
        // maximum must be 6553 or 6554 within the 1.0 tolerance; with 2 GiB, 40% is 819.2 and the
        // floor 900 wins.
        long longTotal = Run_LiveShowMediaServer.getTotalPhysicalMemorySize();
        long longFloor = (longTotal < 2500000000L) ? 900 : 1500;
        double doubleMax = longTotal * 0.40d / (1024d * 1024d);
        assertTrue((longFloor <= longMin) && (longMin <= longMax), longMin + " " + longMax);
        assertEquals(Math.max(longFloor, doubleMax), longMax, 1.0d);
    }

    @Test
    public void mediaSourcesAreRegisteredCheckedAndSwept(@TempDir Path p_Directory) throws Exception
    {
        // the second file is larger than the read buffer of the checksum
        byte[] o_Large = new byte[150000];
        // The fixed seed 7 gives the large file the same content on every run.
        new Random(7).nextBytes(o_Large);
        File o_FileA = Files.write(p_Directory.resolve("a.png"), png(Color.GREEN)).toFile();
        File o_FileB = Files.write(p_Directory.resolve("b.bin"), o_Large).toFile();
        MediaSource o_SourceA = MediaSource.getMediaSource(o_FileA);
        MediaSource o_SourceB = MediaSource.getMediaSource(o_FileB);
        // The checksum must equal the lowercase hex MD5 of the whole file.
        for (MediaSource o_Source : new MediaSource[] {o_SourceA, o_SourceB})
            assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(o_Source.getFile().toPath()))), o_Source.getCheckSum());

        // A new File object with the same path gives the same cached instance.
        assertSame(o_SourceA, MediaSource.getMediaSource(new File(o_FileA.getPath())));
        assertNull(MediaSource.getMediaSource(new File(p_Directory.toFile(), "missing.png")));
        assertNull(MediaSource.getMediaSource(null));

        // B gets a holder before the sweep and A gets none.
        Object o_User = new Object();
        o_SourceB.addReference(o_User);
        // sweepAll drops sources without references, so A is created anew while B stays cached.
        MediaSource.sweepAll();
        MediaSource o_NewA = MediaSource.getMediaSource(o_FileA);
        assertNotSame(o_SourceA, o_NewA);
        assertSame(o_SourceB, MediaSource.getMediaSource(o_FileB));
        // Releases B and closes the new A, so no source of this test keeps a holder in the cache.
        o_SourceB.removeReference(o_User, true);
        o_NewA.close();
    }
}
