/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Helpers;

/**
 * Reads a registry value as a boolean.
 */
public class Boolean2
{
    /**
     * @return true for "true", "yes", "on" or "1", in any case; false for anything else
     */
    public static boolean parseBoolean(String value)
    {
        if (value == null)
            return false;
        String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
    }
}
