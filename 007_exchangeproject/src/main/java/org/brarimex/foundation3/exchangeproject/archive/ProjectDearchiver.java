package org.brarimex.foundation3.exchangeproject.archive;

import java.io.File;
import java.util.Map;

public interface ProjectDearchiver {

	/**
	 * Returns the content file as text; both implementations here decode it as UTF-8.
	 */
	public String readContentFile() throws ProjectArchiverException;

	/**
	 * @param extractionMap
	 *            a key of the map represents a path of the archive entry within
	 *            the archive. A file with the same path will be created by the
	 *            dearchiver. A value of the map specifies a location of a file
	 *            on a file system.
	 * @throws ProjectArchiverException
	 */
	public void dearchive(Map<String, File> extractionMap) throws ProjectArchiverException;
}
