// Stand-in for the outside language library: language listeners and the current locale.
package LanguageTools.LiveLanguagePackage;

import java.util.ArrayList;
import java.util.Locale;

public class LiveLanguage
{
    //###########################################################################
    // Members

    private static final ArrayList<Object> s_Listeners = new ArrayList<Object>();

    //###########################################################################
    // Listeners

    /** Registers a listener once; the second argument is not used. */
    public static void addLanguageListener(Object p_Listener, Object p_Second)
    {
        synchronized (s_Listeners)
        {
            if (!s_Listeners.contains(p_Listener))
            {
                s_Listeners.add(p_Listener);
            }
        }
    }

    public static void removeLanguageListener(Object p_Listener)
    {
        synchronized (s_Listeners)
        {
            s_Listeners.remove(p_Listener);
        }
    }

    //###########################################################################
    // Locale

    public static Locale getLocaleActual()
    {
        return Locale.getDefault();
    }

    /** Returns the language code of the locale, e.g. "de". */
    public static String getLanguage(Locale p_Locale)
    {
        return p_Locale.getLanguage();
    }
}
