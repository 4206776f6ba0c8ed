/*
 * Shared name of the content entry and the single text encoding used by archivers.
 */
package org.brarimex.foundation3.exchangeproject.archive;

public class ProjectArchiverConstants {

	public static final String EXCHANGED_PROJECT_CONTENT_FILE = "content.xml";

	/**
	 * Supports only UTF-8 encoding
	 */
	public static final String ENCODING_UTF8 = "UTF-8";

}
