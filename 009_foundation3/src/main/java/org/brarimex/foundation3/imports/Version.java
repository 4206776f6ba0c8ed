/*
 * Exposes one fixed version string through a static getter.
 */
package org.brarimex.foundation3.imports;

public class Version {

	private static final String VERSION = "5.19.0";
	
	public static String getVersion() {
		return VERSION;
	}

}
