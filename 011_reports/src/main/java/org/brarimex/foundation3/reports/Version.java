/*
 * Exposes a fixed module version string through a static getter.
 */
package org.brarimex.foundation3.reports;

public class Version
{
    private final static String VERSION = "5.19.0";

    public static String getVersion()
    {
        return VERSION;
    }
}
