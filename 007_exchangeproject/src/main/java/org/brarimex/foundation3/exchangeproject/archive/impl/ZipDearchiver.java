package org.brarimex.foundation3.exchangeproject.archive.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverConstants;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverException;
import org.brarimex.foundation3.exchangeproject.archive.ProjectDearchiver;

/**
 * Extracts selected zip entries into locations given by a map keyed by entry path.
 */
public class ZipDearchiver implements ProjectDearchiver {

	private static final Log LOG = LogFactory.getLog(ZipDearchiver.class);

	private File _archiveFile;

	/**
	 * The archive must exist when the object is constructed.
	 */
	public ZipDearchiver(final File archive) throws ProjectArchiverException {
		if (archive == null || !archive.exists()) {
			throw new ProjectArchiverException(Messages.getString("ZipDearchiver.0")); //$NON-NLS-1$
		}

		setArchiveFile(archive);
	}

	@Override
	public void dearchive(final Map<String, File> extractionMap) throws ProjectArchiverException {

		if (extractionMap == null) {
			throw new ProjectArchiverException(Messages.getString("ZipDearchiver.1"));
		}

		ArchiveInputStream in = null;
		try {
			in = new ArchiveStreamFactory().createArchiveInputStream(ArchiveStreamFactory.ZIP, new FileInputStream(
					getArchiveFile()));
			dearchiveLoop(extractionMap, in);
		} catch (FileNotFoundException e) {
			throw new ProjectArchiverException(e);
		} catch (ArchiveException e) {
			LOG.error(e, e);
			throw new ProjectArchiverException(e);
		} catch (IOException e) {
			throw new ProjectArchiverException(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				LOG.error(e, e);
				throw new ProjectArchiverException(e);
			}
		}
	}

	@Override
	public String readContentFile() throws ProjectArchiverException {

		String result = null;
		ArchiveInputStream in = null;
		try {
			FileInputStream fis = new FileInputStream(getArchiveFile());
			in = new ArchiveStreamFactory().createArchiveInputStream(ArchiveStreamFactory.ZIP, fis);
			result = extractContentFromArchiveStream(in);
			fis.close();
		} catch (FileNotFoundException e) {
			LOG.error(e, e);
			throw new ProjectArchiverException(e);
		} catch (ArchiveException e) {
			LOG.error(e, e);
			throw new ProjectArchiverException(e);
		} catch (IOException e) {
			throw new ProjectArchiverException(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				LOG.error(e, e);
				throw new ProjectArchiverException(e);
			}
		}
		return result;
	}

	private void dearchiveLoop(final Map<String, File> extractionMap, ArchiveInputStream in) throws IOException,
			FileNotFoundException {
		ZipArchiveEntry entry = null;
		do {
			// Entries are read in stream order. The stream stays positioned at the current entry's
			// data until the next getNextEntry call.
			entry = (ZipArchiveEntry) in.getNextEntry();
			if (entry != null) {
				String entryName = entry.getName();
				// An exact match goes straight to its mapped location; directory entries are
				// created with mkdirs.
				File destination = extractionMap.get(entryName);
				if (destination != null) {
					// if destination folder exists than it's location in the
					// map and there is no need to create an ancestor
					// by walking up the path and creating folders
					extractEntry(entryName, destination, in);
				} else {
					// extraction map doesn't contain a result path for the
					// archive entry.
					// Try to find and ancestor folder.
					boolean entryNameDir = isEntrynameDirectory(entryName);
					// Otherwise the nearest listed ancestor decides the target. For example, with
					// 'a/' mapped to /out, entry 'a/b/c.txt' goes to /out/b/c.txt after /out/b is
					// created.
					File parent = extractAncestor(entryName, extractionMap, entryNameDir);
					// For a directory entry the ancestor walk has already created the directory
					// itself, so only plain files still need writing.
					if (parent != null) {
						// archive contains multi-level path for the current
						// entry that is not listed in the extraction map.
						// Try to find an ancestor in extraction map, traverse
						// folder tree
						if (!entryNameDir) {
							// it's a plain file and not a folder
							destination = new File(parent, FilenameUtils.getName(entryName));
							// Writes only when the canonical destination stays under the parent;
							// otherwise the entry is skipped without an error.
							if (isWithinDirectory(parent, destination)) {
								extractFile(in, entryName, destination);
							}
						}
					} else {
						// Entries with no listed path and no listed ancestor are skipped.
						if (LOG.isDebugEnabled()) {
							LOG.debug(String
									.format("Entry path \"%s\" or it's ancestors were not found in the extraction map. Skipping it...",
											entryName));
						}
					}
				}
			}
		} while (entry != null);
	}

	private void extractEntry(final String entryName, final File destination, ArchiveInputStream in)
			throws FileNotFoundException, IOException {
		if (!isEntrynameDirectory(entryName)) {
			extractFile(in, entryName, destination);
		} else {
			createDir(destination);
		}
	}

	private boolean isEntrynameDirectory(String entryName) {
		// True only for names that end in a separator, such as 'a/b/'. Both '/' and '\' count as
		// separators.
		return FilenameUtils.indexOfLastSeparator(entryName) == entryName.length() - 1;
	}

	/**
	 * Method searches for the ancestors of a file in the map of extraction
	 * paths, walking up the path until one is found, and creates the
	 * corresponding directories on the way back. Returns the resulting
	 * directory or <code>null</code> if no ancestor is in the map.
	 */
	private File extractAncestor(String filePath, final Map<String, File> extractionMap, boolean includeFileInProcessing) {

		// A trailing separator is ignored when locating the parent, so 'a/b/' gives parent 'a/'
		// and name 'b/'.
		int lastSeparatorIndex = FilenameUtils.indexOfLastSeparator(filePath);
		int length = filePath.length();
		// check if file path contain a separator at the last index
		String parentPath = null;
		String fileName = null;
		if (lastSeparatorIndex == length - 1) {
			// get last separator index of the part of the file path that
			// contains only parent path characters
			lastSeparatorIndex = FilenameUtils.indexOfLastSeparator(filePath.substring(0, lastSeparatorIndex));
		}
		// try to find parent and if it's found return it as a result of this
		// method
		if (lastSeparatorIndex >= 0) {
			// file path contains a parent path separated by a slash
			parentPath = filePath.substring(0, lastSeparatorIndex + 1);
			fileName = filePath.substring(lastSeparatorIndex + 1);
		}
		File createdDir = null;
		// Top-level names such as 'c.txt' or 'a/' have no parent part, so they return null.
		if (parentPath != null) {
			File parentDir = extractionMap.get(parentPath);
			if (parentDir == null) {
				// couldn't find parent in the extraction map
				// try to find it again as well as its own parent
				parentDir = extractAncestor(parentPath, extractionMap, true);
			} else {
				// parent path specified in the extraction map, create a corresponding directory
				createDir(parentDir);
			}
			if (parentDir != null) {
				// True when filePath is itself a directory to create. False for a plain file,
				// whose parent directory is returned instead.
				if (includeFileInProcessing) {
					// if this method search for the parent above the parent's
					// path then check also the last item identifier and create
					// a corresponding directory
					File currentDir = new File(parentDir, fileName);
					// A name that leaves the parent after canonicalisation is not created, and the
					// method returns null.
					if (isWithinDirectory(parentDir, currentDir)) {
						createDir(currentDir);
						createdDir = currentDir;
					}
				} else {
					createdDir = parentDir;
				}
			}
		}
		return createdDir;
	}

	private boolean isWithinDirectory(File directory, File child) {
		try {
			String directoryPath = directory.getCanonicalPath();
			// The trailing separator stops '/out' from matching '/out2/x' as a prefix.
			if (!directoryPath.endsWith(File.separator)) {
				directoryPath = directoryPath + File.separator;
			}
			return child.getCanonicalPath().startsWith(directoryPath);
		} catch (IOException e) {
			LOG.error(e, e);
			// A path that cannot be resolved counts as outside the directory.
			return false;
		}
	}

	private void createDir(File destination) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating dir: " + destination.getPath());
		}
		// Creates missing parents too; a directory that already exists is left as it is.
		destination.mkdirs();
	}

	private String extractContentFromArchiveStream(ArchiveInputStream in) throws IOException, ProjectArchiverException {
		ZipArchiveEntry entry;
		entry = null;
		boolean found = false;
		do {
			// Stops at the first entry named content.xml. The stream then sits at that entry's
			// data, so toString reads only that entry.
			entry = (ZipArchiveEntry) in.getNextEntry();
			if (entry == null) {
				// end of stream. Thrown an exception
				throw new ProjectArchiverException(Messages.getString("ZipDearchiver.4"));
			}
			String entryName = entry.getName();
			if (ProjectArchiverConstants.EXCHANGED_PROJECT_CONTENT_FILE.equals(entryName)) {
				found = true;
			}
		} while (!found);

		// end of stream has not been reached yet. It means that a necessary
		// entryName was found.
		String content;
		content = IOUtils.toString(in, ProjectArchiverConstants.ENCODING_UTF8);
		return content;
	}

	private void extractFile(ArchiveInputStream in, String entryName, File destination) throws FileNotFoundException,
			IOException {
		// Overwrites any file already at destination; its parent directory must already exist.
		OutputStream out = new FileOutputStream(destination);
		try {
			IOUtils.copy(in, out);
		} finally {
			out.close();
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format(Messages.getString("ZipDearchiver.3"), entryName, destination.getAbsolutePath()));
		}
	}

	private File getArchiveFile() {
		return _archiveFile;
	}

	private void setArchiveFile(final File archiveFile) {
		_archiveFile = archiveFile;
	}
}
