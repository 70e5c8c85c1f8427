/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Listeners;

import JniorProtocol.Properties.LoginProperties;

import java.util.EventObject;

/**
 * Told of the progress of a login; each event's source is the session.
 */
public interface LoginListener
{
    void onLoginSent(EventObject e, LoginProperties props);

    void onLoginSuccess(EventObject e, LoginProperties props);

    void onLoginFailed(EventObject e, LoginProperties props);
}
