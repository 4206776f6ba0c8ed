/*
 * Treats a plain directory as an already unpacked archive: readContentFile reads content.xml from
 * it, while dearchive always fails because there is nothing to extract.
 */
package org.brarimex.foundation3.exchangeproject.archive.impl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverConstants;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverException;
import org.brarimex.foundation3.exchangeproject.archive.ProjectDearchiver;

public class NoneDearchiver implements ProjectDearchiver {

	/**
	 * Directory holding content.xml; the constructor does not check that it exists, so a bad path
	 * surfaces only when reading.
	 */
	private File _base;

	public NoneDearchiver(final File archiveLocation) {

		setBase(archiveLocation);

	}

	@Override
	public void dearchive(final Map<String, File> extractionMap) throws ProjectArchiverException {

		throw new ProjectArchiverException(Messages.getString("NoneDearchiver.0"));

	}

	@Override
	public String readContentFile() throws ProjectArchiverException {

		// A missing or unreadable content file arrives as an IOException and is rethrown wrapped
		// in ProjectArchiverException.
		File contentFile = new File(getBase(), ProjectArchiverConstants.EXCHANGED_PROJECT_CONTENT_FILE);

		try {
			String result = FileUtils.readFileToString(contentFile, ProjectArchiverConstants.ENCODING_UTF8);
			return result;
		} catch (IOException e) {
			throw new ProjectArchiverException(e);
		}
	}

	private File getBase() {
		return _base;
	}

	private void setBase(final File base) {
		_base = base;
	}
}
