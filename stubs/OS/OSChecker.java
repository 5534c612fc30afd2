// Stand-in for the outside OS library: operating system group, architecture and config folder.
package OS;

import java.io.File;

public class OSChecker
{
    //###########################################################################
    // Paths

    /** Returns the config folder in the user's home, ending with the file separator. */
    public static String getPathUserHomeConfigDirectory()
    {
        File o_Directory = new File(System.getProperty("user.home"), ".LiveShow_MediaServer");
        if (!o_Directory.exists())
        {
            o_Directory.mkdirs();
        }
        return o_Directory.getPath() + File.separator;
    }

    //###########################################################################
    // System

    /** Returns 1 on Windows, 2 on Mac, 3 elsewhere. */
    public static int getOSGroupFlag()
    {
        String stringName = System.getProperty("os.name", "").toLowerCase();
        if (stringName.startsWith("win"))
        {
            return 1;
        }
        if (stringName.startsWith("mac"))
        {
            return 2;
        }
        return 3;
    }

    public static String getOSArchitecture()
    {
        return System.getProperty("os.arch");
    }
}
