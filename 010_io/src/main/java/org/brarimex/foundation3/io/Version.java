package org.brarimex.foundation3.io;

/**
 * Represents the software version. The version format is composed of 3 parts separated by a dot:
 * &lt;br/&gt; major.minor.revision
 */
public class Version {
    /* The version number. */
    private static final String VERSION = "5.19.0"; //$NON-NLS-1$
    /**
     * @return the string representation: major.minor.revision (for example: 2.8.1)
     */
    public static String getVersion() {
        // Always the same constant string in major.minor.revision form.
        return VERSION;
    }
}
