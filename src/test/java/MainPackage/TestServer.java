/*
 * Starts the media server in this JVM once for all test classes and gives tests ways to watch and
 * drive it. start clears the user config folder, writes settings for the addition test on a free
 * port, copies every byte of System.out into a list of lines, and runs the server's main. mark and
 * waitForOutput or waitForPlayer then read that list from a chosen index on. The remaining methods
 * are small aids: a control client that waits for the server's first message, timed waits, PNG
 * bytes, files under the user home and a search for Swing components.
 */
package MainPackage;

import static org.junit.jupiter.api.Assertions.fail;

import ControlClientPackage.MediaControlClient;

import OS.OSChecker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Starts the media server once for all tests (addition "test", settings under target/home) and helps to watch it. */
public class TestServer
{
    /** Every line the server printed (the stand-in players print their play status). */
    private static final List<String> s_Output = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The port written into the settings; it stays 0 until start has run.
     */
    private static int s_StartPort;

    public static synchronized void start() throws Exception
    {
        // The help window exists only after a started server, so a second call returns at once;
        // synchronized keeps two classes from starting it together.
        if (MediaServer.getMediaServer_Help() != null)
            return;

        File o_ConfigDirectory = new File(OSChecker.getPathUserHomeConfigDirectory());
        // The config folder is wiped first so no settings from an earlier run are read.
        deleteAll(o_ConfigDirectory);
        s_StartPort = freePort();
        writeSettings("test", s_StartPort);

        // Keeps the real stream so the output still reaches the console.
        final PrintStream o_Out = System.out;
        System.setOut(new PrintStream(new OutputStream()
        {
            private final ByteArrayOutputStream m_Line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int p_Byte)
            {
                o_Out.write(p_Byte);
                // Bytes are gathered until a newline, and each complete line is added without it;
                // a line with no newline yet is not visible to the tests.
                if (p_Byte != '\n')
                    m_Line.write(p_Byte);
                else
                {
                    s_Output.add(m_Line.toString());
                    m_Line.reset();
                }
            }
        }, true));

        MediaServer.main(new String[] {"test"});
        // Waits for both the help window and a connected communication, polled every 50 ms for up
        // to 15 s.
        waitFor(() -> (MediaServer.getMediaServer_Help() != null) && MediaServer.getMediaServer_Communication().getIsConnected(), "server started");
    }

    /** The settings of an addition as the program writes them: version, server ID, IP, port, connected. */
    public static void writeSettings(String p_Addition, int p_Port) throws Exception
    {
        // The order and types written must match what the server reads from this file: int, UTF,
        // UTF, int, boolean.
        try (ObjectOutputStream o_Stream = new ObjectOutputStream(new FileOutputStream(MediaServer.getSettingsFile(p_Addition))))
        {
            o_Stream.writeInt(1);
            o_Stream.writeUTF("ID_" + p_Addition);
            o_Stream.writeUTF("");
            o_Stream.writeInt(p_Port);
            o_Stream.writeBoolean(true);
        }
    }

    public static int getStartPort()
    {
        return s_StartPort;
    }

    public static int freePort() throws Exception
    {
        // Port 0 lets the operating system pick a free port, which is read before the socket
        // closes.
        try (ServerSocket o_Socket = new ServerSocket(0))
        {
            return o_Socket.getLocalPort();
        }
    }

    public static MediaControlClient client() throws Exception
    {
        // The server's first message contains MediaServerInfo; waiting for it shows the client is
        // connected before it is used.
        MediaControlClient o_Client = new MediaControlClient("127.0.0.1", MediaServer.getMediaServer_Communication().getServerPort());
        expect(o_Client, "MediaServerInfo");
        return o_Client;
    }

    /** Waits for the next line from the server that contains the text. */
    public static String expect(MediaControlClient p_Client, String p_Text) throws Exception
    {
        // Polls in reads of up to 500 ms for up to 10 s; fail throws, so the return after it is
        // never reached.
        long longEnd = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < longEnd)
        {
            String stringLine = p_Client.nextReceived(500);
            if ((stringLine != null) && stringLine.contains(p_Text))
                return stringLine;
        }
        fail("no message with: " + p_Text);
        return null;
    }

    public static void waitFor(BooleanSupplier p_Condition, String p_What) throws Exception
    {
        long longEnd = System.currentTimeMillis() + 15000;
        // The condition is checked before the clock, so a condition that is already true returns
        // without sleeping.
        while (!p_Condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > longEnd)
                fail("timed out waiting for: " + p_What);
            Thread.sleep(50);
        }
    }

    public static int mark()
    {
        // The index the next captured line will get; later searches start there.
        return s_Output.size();
    }

    /** Waits for a printed line after the mark that matches, and returns it. */
    public static String waitForOutput(int p_Mark, Predicate<String> p_Match, String p_What) throws Exception
    {
        String[] o_Found = new String[1];
        waitFor(() ->
        {
            // Iterating a synchronizedList needs its lock, or a line added by the server during
            // the loop can throw ConcurrentModificationException.
            synchronized (s_Output)
            {
                // Each match overwrites the one before, so the newest matching line is returned.
                for (String stringLine : s_Output.subList(p_Mark, s_Output.size()))
                    if (p_Match.test(stringLine))
                        o_Found[0] = stringLine;
            }
            return o_Found[0] != null;
        }, p_What);
        return o_Found[0];
    }

    /** The last play status line of the named player after the mark, e.g. "MediaPlayer Image 0: fade=1.0 ...". */
    public static String waitForPlayer(int p_Mark, String p_Player, String p_Text) throws Exception
    {
        // The colon after the name keeps "Image 0" from also matching a player such as "Image 01".
        return waitForOutput(p_Mark, s -> s.startsWith("MediaPlayer " + p_Player + ":") && s.contains(p_Text), p_Player + " " + p_Text);
    }

    public static File dataFile(String p_Name, byte[] p_Content) throws Exception
    {
        // Lives under data in the user home; missing parent folders are created and an existing
        // file is overwritten.
        File o_File = new File(System.getProperty("user.home"), "data/" + p_Name);
        o_File.getParentFile().mkdirs();
        Files.write(o_File.toPath(), p_Content);
        return o_File;
    }

    public static byte[] png(Color p_Color) throws Exception
    {
        // An 8 by 8 image filled with one color, encoded as PNG in memory.
        BufferedImage o_Image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics o_Graphics = o_Image.getGraphics();
        o_Graphics.setColor(p_Color);
        o_Graphics.fillRect(0, 0, 8, 8);
        ByteArrayOutputStream o_Bytes = new ByteArrayOutputStream();
        ImageIO.write(o_Image, "png", o_Bytes);
        return o_Bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container p_Container, Class<T> p_Class, Predicate<T> p_Match)
    {
        // Searches depth first in component order, testing each component before its children, so
        // it returns the first match in that order, or null.
        for (Component o_Component : p_Container.getComponents())
        {
            if (p_Class.isInstance(o_Component) && p_Match.test((T) o_Component))
                return (T) o_Component;
            if (o_Component instanceof Container)
            {
                T o_Found = find((Container) o_Component, p_Class, p_Match);
                if (o_Found != null)
                    return o_Found;
            }
        }
        return null;
    }

    private static void deleteAll(File p_File)
    {
        // Children go first because a folder is deleted only when empty; listFiles gives null for
        // a plain file or a missing path, which ends the recursion.
        File[] o_Files = p_File.listFiles();
        if (o_Files != null)
            for (File o_File : o_Files)
                deleteAll(o_File);
        p_File.delete();
    }
}
