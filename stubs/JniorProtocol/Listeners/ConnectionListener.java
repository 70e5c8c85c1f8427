/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Listeners;

import java.util.EventObject;

/**
 * Told of the progress of a JniorSession's connection; each event's source is the session.
 */
public interface ConnectionListener
{
    void onConnectionAttempt(EventObject e, boolean reconnecting);

    void onConnectionSuccess(EventObject e, boolean rebooted);

    void onConnectionFailed(EventObject e);

    void onConnectionLost(EventObject e, boolean reconnecting);

    void onQueryForPortAttempt(EventObject e);

    void onQueryForPortSuccess(EventObject e, int port);
}
