package org.brarimex.foundation3.xliff;

public class Version {

	/**
	 * Compiled-in constant, returned as is by getVersion.
	 */
	private static final String VERSION = "6.18.0"; //$NON-NLS-1$

	/**
	 * Returns the version of this module
	 * 
	 * @return
	 */
	public static String getVersion() {
		return VERSION;
	}
}
