/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Properties;

/**
 * Where a JniorSession connects to, and how many retries of a failed connection are left.
 */
public class ConnectionProperties
{
    /**
     * The port used when port 0 is given: the device's usual protocol port, 9200, unless the
     * setting JniorProtocol.port names another.
     */
    public static final int DEFAULT_PORT = 9200;
    /** How many times a failed connection is tried again. */
    public static final int RETRIES = 10;

    private final String host;
    private final int port;
    private int retriesLeft = RETRIES;

    public ConnectionProperties(String host, int port)
    {
        this.host = host;
        this.port = port == 0 ? defaultPort() : port;
    }

    private static int defaultPort()
    {
        try
        {
            return Integer.getInteger("JniorProtocol.port", DEFAULT_PORT);
        }
        catch (SecurityException e)
        {
            // a sandboxed applet may not read the setting
            return DEFAULT_PORT;
        }
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public int getRetriesLeft()
    {
        return retriesLeft;
    }

    /** Starts a new round of connection tries. */
    public void resetRetries()
    {
        retriesLeft = RETRIES;
    }

    /**
     * Uses up one retry.
     *
     * @return false when none was left
     */
    public boolean useRetry()
    {
        if (retriesLeft <= 0)
            return false;
        retriesLeft--;
        return true;
    }
}
