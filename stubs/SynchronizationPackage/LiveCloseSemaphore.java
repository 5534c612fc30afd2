// Stand-in for the outside synchronization library: lets worker sections run until an object is closed.
package SynchronizationPackage;

import java.util.HashMap;

public class LiveCloseSemaphore
{
    //###########################################################################
    // Members

    // name of the guarded object
    private final String m_Name;
    // worker section depth per thread
    private final HashMap<Thread, Integer> m_WorkerDepths = new HashMap<Thread, Integer>();
    // thread that began the close, null while open
    private Thread m_CloseThread;
    // true once the close thread has entered the close section
    private boolean m_CloseRunning;
    // true once the close section has been left
    private boolean m_Closed;

    public LiveCloseSemaphore(String p_Name)
    {
        m_Name = p_Name;
    }

    //###########################################################################
    // Worker sections

    /**
     * Enters a worker section (nesting allowed). Returns false once a close has begun, except for the
     * closing thread itself and for threads already inside while the close still waits for them.
     */
    public synchronized boolean enterWorkerSection()
    {
        Thread o_Thread = Thread.currentThread();
        Integer o_Depth = m_WorkerDepths.get(o_Thread);
        if (m_Closed)
        {
            return false;
        }
        if ((m_CloseThread != null) && (m_CloseThread != o_Thread) && (m_CloseRunning || (o_Depth == null)))
        {
            return false;
        }
        m_WorkerDepths.put(o_Thread, (o_Depth == null) ? 1 : o_Depth + 1);
        return true;
    }

    public synchronized void leaveWorkerSection()
    {
        Thread o_Thread = Thread.currentThread();
        Integer o_Depth = m_WorkerDepths.get(o_Thread);
        if (o_Depth == null)
        {
            return;
        }
        if (o_Depth <= 1)
        {
            m_WorkerDepths.remove(o_Thread);
            notifyAll();
        }
        else
        {
            m_WorkerDepths.put(o_Thread, o_Depth - 1);
        }
    }

    //###########################################################################
    // Close section

    /**
     * Begins the close: returns false when a close has already begun, otherwise waits until all other
     * threads have left their worker sections and returns true.
     */
    public synchronized boolean enterCloseSection()
    {
        Thread o_Thread = Thread.currentThread();
        if ((m_CloseThread != null) || m_Closed)
        {
            return false;
        }
        m_CloseThread = o_Thread;
        boolean boolInterrupted = false;
        while (hasOtherWorkers(o_Thread))
        {
            try
            {
                wait();
            }
            catch (InterruptedException ex)
            {
                boolInterrupted = true;
            }
        }
        if (boolInterrupted)
        {
            o_Thread.interrupt();
        }
        m_CloseRunning = true;
        return true;
    }

    public synchronized void leaveCloseSection()
    {
        m_Closed = true;
        m_CloseRunning = false;
        m_CloseThread = null;
    }

    private boolean hasOtherWorkers(Thread p_Thread)
    {
        for (Thread o_Thread : m_WorkerDepths.keySet())
        {
            if (o_Thread != p_Thread)
            {
                return true;
            }
        }
        return false;
    }
}
