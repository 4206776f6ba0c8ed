package org.brarimex.foundation3.xml;

/**
 * Exposes the version of the foundation package, so the package in use can be identified.
 */
public class Version
{
    /**
     * Returned as is by getVersion; nothing here parses or compares it.
     */
    private static final String VERSION = "5.19.0";

    /**
     * Returns the version string of the foundation package.
     * 
     * @return the foundation version
     */
    public static String getVersion() {
        return VERSION;
    }
}
