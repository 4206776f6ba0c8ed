/*
 * Holds the library version that ExchangedProjectWriter stamps into written project XML.
 */
package org.brarimex.foundation3.exchangeproject;

public class Version
{
	private static final String VERSION = "6.9.0"; //$NON-NLS-1$

	public static String getVersion()
	{
		return VERSION;
	}
}
