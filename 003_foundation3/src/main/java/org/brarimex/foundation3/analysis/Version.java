package org.brarimex.foundation3.analysis;

/**
 * The Class Version.
 */
public class Version {
	
	/** The Constant VERSION. */
	private static final String VERSION = "5.19.0";
	
	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	public static String getVersion() {
		// Fixed constant; every call returns the same string.
		return VERSION;
	}	
}
