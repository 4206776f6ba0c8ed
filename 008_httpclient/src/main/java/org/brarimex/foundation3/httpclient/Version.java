package org.brarimex.foundation3.httpclient;

/**
 * Reports this library's version, held as a constant string.
 */
public class Version {
    private static final String VERSION = "5.19.0";

    public static String getVersion() {
        return VERSION;
    }
}
