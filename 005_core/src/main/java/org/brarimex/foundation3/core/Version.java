package org.brarimex.foundation3.core;

/**
 * Client API version information.
 *
 */
public class Version {
    /** The VERSION. */
    private static final String VERSION = "5.19.0"; //$NON-NLS-1$

    /**
     * Get the current version.
     * 
     * @return the current version.
     */
    public static String getVersion() {
        return VERSION;
    }

}
