/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Exceptions;

/**
 * Thrown when the device did not answer a command in time.
 */
public class CommandTimeoutException extends Exception
{
    public CommandTimeoutException(String message)
    {
        super(message);
    }
}
