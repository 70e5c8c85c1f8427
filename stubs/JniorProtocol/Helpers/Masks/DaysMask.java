/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Helpers.Masks;

/**
 * The days of the week a task runs on, one bit a day: Sunday 0x01 to Saturday 0x40.
 */
public class DaysMask
{
    private final int mask;

    /**
     * @throws IllegalArgumentException when the mask is outside 0 to 127
     */
    public DaysMask(int mask)
    {
        if (mask < 0 || mask > 127)
            throw new IllegalArgumentException("Days mask out of range: " + mask);
        this.mask = mask;
    }

    public int getDaysMask()
    {
        return mask;
    }
}
