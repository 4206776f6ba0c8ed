/*
 * Turns a Configuration into its text form and back again, as XliffBuilder needs when it stores
 * the filter configuration.
 */
package org.brarimex.foundation3.xliff;

import org.apache.commons.configuration.Configuration;

public interface XliffConfigurationConverter {
	Configuration createConfigurationObject(String configurationText);

	String createConfigurationString(Configuration configuration);
}
