/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Helpers.Debug;

import java.util.Date;

/**
 * The debug log, written to the console.
 */
public class Debug
{
    public static void log(String message)
    {
        System.out.println(new Date().toString() + " - DEBUG: " + message);
    }
}
