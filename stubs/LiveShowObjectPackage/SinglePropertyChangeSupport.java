// Stand-in for the outside object library: property change support holding each listener once.
package LiveShowObjectPackage;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

public class SinglePropertyChangeSupport extends PropertyChangeSupport
{
    public SinglePropertyChangeSupport(Object p_Source)
    {
        super(p_Source);
    }

    //###########################################################################
    // Listeners

    /** Adds the listener unless it is already registered. */
    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener p_Listener)
    {
        if (!Arrays.asList(getPropertyChangeListeners()).contains(p_Listener))
        {
            super.addPropertyChangeListener(p_Listener);
        }
    }

    /** Removes all listeners. */
    public synchronized void clear()
    {
        for (PropertyChangeListener o_Listener : getPropertyChangeListeners())
        {
            if (o_Listener instanceof PropertyChangeListenerProxy)
            {
                PropertyChangeListenerProxy o_Proxy = (PropertyChangeListenerProxy) o_Listener;
                removePropertyChangeListener(o_Proxy.getPropertyName(), o_Proxy.getListener());
            }
            else
            {
                removePropertyChangeListener(o_Listener);
            }
        }
    }
}
