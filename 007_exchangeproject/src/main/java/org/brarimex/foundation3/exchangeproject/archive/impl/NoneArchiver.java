/*
 * Writes no archive at all: addFile only validates each file against the base directory and
 * records its archive path. addContentFile writes the content file straight into that base, and
 * archive does nothing, since the files already sit where an archive would be unpacked.
 */
package org.brarimex.foundation3.exchangeproject.archive.impl;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverConstants;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverException;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;

/**
 * In case if archive storing is not required it only checks files which would
 * be included to archive against a destination location and writes the content
 * file there. This class performs data consistency checks.
 * 
 */
public class NoneArchiver extends AbstractArchiver {

	/**
	 * Archive paths accepted so far, used only to reject a second file under the same path.
	 */
	private Set<String> _archivePaths;

	private File _base;

	/**
	 * The base must be an existing directory, because file locations are checked against it and
	 * the content file is written into it.
	 */
	public NoneArchiver(File location) throws ProjectArchiverException {
		if (location == null || !location.isDirectory()) {
			throw new ProjectArchiverException(Messages.getString("NoneArchiver.6"));
		}
		setBase(location);
		setArchivePathList(new HashSet<String>());
	}

	@Override
	public void addFile(final StorableFile storableFile) throws ProjectArchiverException {

		File file = storableFile.getFile();

		if (file == null) {
			throw new ProjectArchiverException(Messages.getString("NoneArchiver.0"));
		}
		if (!file.exists()) {
			throw new ProjectArchiverException(
					String.format(Messages.getString("NoneArchiver.1"), file.getAbsolutePath()));
		}
		String absoluteFilePath = file.getAbsolutePath();
		String basePath = getBase().getAbsolutePath();
		// A trailing separator stops a sibling from matching, e.g. base /data/proj would otherwise
		// accept /data/proj2/a.txt.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!absoluteFilePath.startsWith(basePrefix)) {
			throw new ProjectArchiverException(Messages.getString("NoneArchiver.2"));
		}
		String archivePath = storableFile.getArchivePath();
		// Duplicates are checked after the location checks, so a file that fails those checks is
		// never recorded.
		if (getArchivePaths().contains(archivePath)) {
			// it should never happen if the caller performed all necessary
			// checks
			throw new ProjectArchiverException(String.format(Messages.getString("NoneArchiver.5"), archivePath));
		}

		getArchivePaths().add(archivePath);
	}

	/**
	 * Nothing to write: files are already in place and the content file was written by
	 * addContentFile.
	 */
	@Override
	public void archive() throws ProjectArchiverException {

	}

	@Override
	public void addContentFile(final String content) throws ProjectArchiverException {

		// Creates or overwrites content.xml directly inside the base directory, encoded as UTF-8.
		File contentFile = new File(getBase(), ProjectArchiverConstants.EXCHANGED_PROJECT_CONTENT_FILE);

		try {
			FileUtils.writeStringToFile(contentFile, content, ProjectArchiverConstants.ENCODING_UTF8);
		} catch (IOException e) {
			throw new ProjectArchiverException(e);
		}
	}

	private Set<String> getArchivePaths() {
		return _archivePaths;
	}

	private File getBase() {
		return _base;
	}

	private void setArchivePathList(final Set<String> archivePaths) {
		_archivePaths = archivePaths;
	}

	private void setBase(final File base) {
		_base = base;
	}
}
