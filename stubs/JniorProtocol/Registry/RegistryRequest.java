/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Registry;

import JniorProtocol.Listeners.RegistryListener;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of registry keys read, subscribed or written together.
 */
public class RegistryRequest
{
    private final List<RegistryKey> keys = new CopyOnWriteArrayList<RegistryKey>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

    public void addKey(RegistryKey key)
    {
        key.request = this;
        keys.add(key);
    }

    public void addRegistryListener(RegistryListener listener)
    {
        listeners.add(listener);
    }

    public List<RegistryKey> getKeys()
    {
        return keys;
    }

    void tell(EventObject e, RegistryKey key)
    {
        for (RegistryListener l : listeners)
            l.onRegistryKeyReceived(e, key);
    }

    /**
     * @return the share, 0 to 100, of the keys whose values arrived and whose listeners were
     * told; 0 while the request holds no keys
     */
    public int getPercentReceived()
    {
        if (keys.isEmpty())
            return 0;
        int received = 0;
        for (RegistryKey key : keys)
            if (key.isReceived())
                received++;
        return received * 100 / keys.size();
    }
}
