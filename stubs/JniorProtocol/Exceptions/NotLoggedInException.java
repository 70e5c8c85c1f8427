/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Exceptions;

/**
 * Thrown when the device refused a command that needs a login.
 */
public class NotLoggedInException extends Exception
{
    public NotLoggedInException(String message)
    {
        super(message);
    }
}
