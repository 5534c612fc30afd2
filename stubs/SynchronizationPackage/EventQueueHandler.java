// Stand-in for the outside synchronization library: hands work to the AWT event queue.
package SynchronizationPackage;

import java.awt.EventQueue;

public class EventQueueHandler
{
    public static void invokeLater(Runnable p_Runnable)
    {
        EventQueue.invokeLater(p_Runnable);
    }
}
