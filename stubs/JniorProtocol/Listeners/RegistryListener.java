/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Listeners;

import JniorProtocol.Registry.RegistryKey;

import java.util.EventObject;

/**
 * Told of the values of subscribed registry keys; each event's source is the session.
 */
public interface RegistryListener
{
    void onRegistryKeyReceived(EventObject e, RegistryKey key);

    void onRegistryListReceived(EventObject e, String key, String[] names);
}
