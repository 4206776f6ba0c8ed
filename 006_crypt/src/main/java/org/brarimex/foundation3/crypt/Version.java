package org.brarimex.foundation3.crypt;

public class Version {

    private static final String VERSION = "5.19.0";

    /**
     * Obtain the software version number.
     *
     * @return <code>String</code> The software version number.
     *
     */
    public static String getVersion() {
        return VERSION;
    }

}
