// Stand-in for the outside ID library: creates unique ID strings.
package GUID;

import java.util.UUID;

public class LiveGUID
{
    public static String getUID()
    {
        return UUID.randomUUID().toString();
    }
}
