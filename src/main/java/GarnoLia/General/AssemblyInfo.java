package GarnoLia.General;

/**
 * Build information about this program.
 */
public class AssemblyInfo
{
    /** The program's version, the same as the version in pom.xml. */
    private static final String VERSION = "1.0.0";

    /**
     * @return the version of this program, shown as the "web" part of the version label.
     */
    public static String getVersion()
    {
        // ConnectionTest expects the version label to read "web 1.0.0", so changing VERSION breaks
        // it.
        return VERSION;
    }
}
