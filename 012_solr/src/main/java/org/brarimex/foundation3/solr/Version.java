/*
 * Holds this library's version string behind a static getter.
 */
package org.brarimex.foundation3.solr;

public class Version {
	private static final String VERSION = "6.15.0";

	public static String getVersion() {
		return VERSION;
	}
}
