/*
 * Exposes this module's fixed version string through one static getter.
 */
package org.brarimex.foundation3.translationservice;

public class Version {

    private static final String VERSION = "5.19.0";

    public static String getVersion() {
        return VERSION;
    }
}
