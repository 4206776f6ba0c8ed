/*
 * Holds a fixed version string and returns it unchanged.
 */
package org.brarimex.foundation3.configuration;

public class Version {

    private static final String VERSION = "5.19.0";

    public static String getVersion() {
        return VERSION;
    }
}
