/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Exceptions;

/**
 * Thrown when a command was called before the session connected.
 */
public class NotYetConnectedException extends Exception
{
    public NotYetConnectedException(String message)
    {
        super(message);
    }
}
