/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Registry;

import JniorProtocol.Exceptions.CommandTimeoutException;
import JniorProtocol.Exceptions.NotLoggedInException;
import JniorProtocol.Exceptions.NotYetConnectedException;
import JniorProtocol.JniorSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's registry, reached through a JniorSession.
 */
public class Registry
{
    private final JniorSession session;

    public Registry(JniorSession session)
    {
        this.session = session;
    }

    /**
     * @return the names in the folder; the names of sub-folders end in '/'
     */
    public String[] listRegistry(String folder, boolean wait)
            throws NotYetConnectedException, CommandTimeoutException
    {
        return session.request("LIST", folder).args;
    }

    public RegistryKey getRegKey(String name)
    {
        return new RegistryKey(name, null);
    }

    /**
     * @param value the value to write, or the default a read gives when the device has none
     */
    public RegistryKey getRegKey(String name, String value)
    {
        return new RegistryKey(name, value);
    }

    public void subscribeRegistry(RegistryRequest request)
            throws CommandTimeoutException, NotYetConnectedException
    {
        subscribeRegistry(request, false);
    }

    /**
     * Reads every key of the request, tells the listeners of their values and goes on telling
     * them of every change.
     *
     * @param wait whether to wait for the device's reply
     */
    public void subscribeRegistry(RegistryRequest request, boolean wait)
            throws CommandTimeoutException, NotYetConnectedException
    {
        session.subscribe(request.getKeys(), wait);
    }

    public void subscribeRegistry(RegistryKey key)
            throws CommandTimeoutException, NotYetConnectedException
    {
        session.subscribe(Collections.singletonList(key), false);
    }

    /**
     * Writes the value of every key of the request.
     *
     * @param wait whether to wait for the device's reply
     */
    public void writeRegistry(RegistryRequest request, boolean wait)
            throws NotYetConnectedException, NotLoggedInException, CommandTimeoutException
    {
        List<String> args = new ArrayList<String>();
        for (RegistryKey key : request.getKeys())
        {
            args.add(key.getKey());
            args.add(key.getValue());
        }
        session.command("WRITE", wait, args.toArray(new String[0]));
    }

    public void writeRegistry(String name, String value)
            throws CommandTimeoutException, NotYetConnectedException, NotLoggedInException
    {
        session.command("WRITE", true, name, value);
    }

    /** Removes the folder and every key under it. */
    public void removeFolder(String folder)
            throws CommandTimeoutException, NotLoggedInException, NotYetConnectedException
    {
        session.command("REMOVE", true, folder);
    }
}
