/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Registry;

import JniorProtocol.Listeners.RegistryListener;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One registry key: its name, and the value to write or the value that was read.
 */
public class RegistryKey
{
    private final String key;
    private final String defaultValue;
    private volatile String value;
    private volatile boolean received = false;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    RegistryRequest request;

    /**
     * @param value the value to write, or the default that a read gives when the device has
     * none; null for no default
     */
    RegistryKey(String key, String value)
    {
        this.key = key;
        this.defaultValue = value;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    /** @return the value, or "" when there is none. */
    public String getValue()
    {
        return value == null ? "" : value;
    }

    public void addRegistryListener(RegistryListener listener)
    {
        listeners.add(listener);
    }

    boolean isReceived()
    {
        return received;
    }

    /**
     * Stores a value the device sent and tells this key's listeners, then its request's.
     *
     * @param deviceValue the device's value, null when the device has none
     */
    public void receive(EventObject e, String deviceValue)
    {
        value = deviceValue != null ? deviceValue : defaultValue;
        for (RegistryListener l : listeners)
            l.onRegistryKeyReceived(e, this);
        if (request != null)
            request.tell(e, this);
        received = true;
    }

    @Override
    public String toString()
    {
        return key + " = " + getValue();
    }
}
