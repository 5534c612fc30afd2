// Stand-in for the outside network library: the description a client sends first on its connection.
package SocketMessagePackage;

import java.io.Serializable;

public class LiveDBConnectionDescription implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_ID;
    private final String m_Name;
    private final String m_SoftwareVersion;
    private final String m_License;

    //##########

    public LiveDBConnectionDescription(String p_ID, String p_Name, String p_SoftwareVersion, String p_License)
    {
        m_ID = p_ID;
        m_Name = p_Name;
        m_SoftwareVersion = p_SoftwareVersion;
        m_License = p_License;
    }

    //##########

    public String getID()
    {
        return m_ID;
    }

    public String getName()
    {
        return m_Name;
    }

    public String getSoftwareVersion()
    {
        return m_SoftwareVersion;
    }

    public String getLicense()
    {
        return m_License;
    }
}
