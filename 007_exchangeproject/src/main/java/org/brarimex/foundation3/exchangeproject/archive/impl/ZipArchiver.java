/*
 * Builds a zip file in two phases. addFile and addContentFile only record what to store, and
 * archive then writes every recorded path as an entry, in the order added, followed by content.xml
 * as the last entry. Recursive directories are expanded into their files when added, so the map
 * holds only files, empty directories and non-recursive directories. addContentFile must be called
 * before archive, or archive fails without creating the output file.
 */
package org.brarimex.foundation3.exchangeproject.archive.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverConstants;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverException;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;

public class ZipArchiver extends AbstractArchiver {

	private static final Log LOG = LogFactory.getLog(ZipArchiver.class);

	/**
	 * Target zip file; it is created or truncated only when archive runs.
	 */
	private File _arhiveFile;

	/**
	 * Keyed by archive path; a LinkedHashMap keeps insertion order, which becomes the entry order
	 * in the zip.
	 */
	private Map<String, StorableFile> _fileMap;

	/**
	 * Null until addContentFile supplies a non-empty text; archive refuses to run while it is
	 * null.
	 */
	private String _content;

	public ZipArchiver(File archiveFile) throws ProjectArchiverException {
		if (archiveFile == null) {
			throw new ProjectArchiverException(Messages.getString("ZipArchiver.3"));
		}

		setArhiveFile(archiveFile);
		setFileMap(new LinkedHashMap<String, StorableFile>());
		setContent(null);
	}

	@Override
	public void addContentFile(String content) throws ProjectArchiverException {
		// Empty text is rejected as well as null, so the content entry is never blank.
		if (content == null || content.isEmpty()) {
			throw new ProjectArchiverException(Messages.getString("ZipArchiver.4"));
		}
		setContent(content);
	}

	@Override
	public void addFile(final StorableFile storableFile) throws ProjectArchiverException {

		if (storableFile == null) {
			throw new ProjectArchiverException(Messages.getString("ZipArchiver.0"));
		}
		String archivePath = storableFile.getArchivePath();
		// Each archive path may be used once, including paths produced while expanding a
		// directory, so a file added explicitly and also found inside an added directory collides.
		StorableFile existed = getFileMap().get(archivePath);
		if (existed != null) {
			throw new ProjectArchiverException(
					String.format(Messages.getString("ZipArchiver.1"), archivePath,
							existed.getFile().getAbsolutePath(), storableFile.getFile().getAbsolutePath()));
		}

		File directory = storableFile.getFile();
		// A recursive directory is replaced by its children, recursively, e.g. "res" holding a.txt
		// and sub/b.txt yields keys "res/a.txt" and "res/sub/b.txt".
		if (directory != null && directory.isDirectory() && storableFile.isRecursive()) {
			File[] files = directory.listFiles();
			if (files.length > 0) {
				for (File f : files) {
					// Child paths always use "/" whatever the platform separator, and children are
					// always expanded recursively.
					addFile(new StorableFile(f, archivePath + "/" + f.getName(), true));
				}
			} else {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Storing empty dir: " + directory.getPath());
				}
				// An empty directory is kept as its own entry so it still appears in the zip.
				getFileMap().put(archivePath, storableFile);
			}
		} else {
			// Plain files and directories added without the recursive flag are stored under their
			// path as given.
			if (LOG.isDebugEnabled()) {
				LOG.debug("Storing file: " + directory.getPath());
			}
			// Put files in any case
			getFileMap().put(archivePath, storableFile);
		}
	}

	@Override
	public void archive() throws ProjectArchiverException {
		FileOutputStream fileOutputStream = null;
		ArchiveOutputStream out = null;
		// True only while no entry is open; it goes false before each content-entry write and true
		// after each close.
		boolean closedArhiveEntry = false;
		try {
			// Checked before the output stream is opened, so a missing content text leaves no
			// empty zip on disk.
			if (getContent() == null) {
				throw new ProjectArchiverException(Messages.getString("ZipArchiver.2"));
			}

			fileOutputStream = new FileOutputStream(getArhiveFile());
			out = createArhiveStream(fileOutputStream);
			closedArhiveEntry = false;
			for (String entryPath : getFileMap().keySet()) {
				ZipArchiveEntry zipentry = new ZipArchiveEntry(entryPath);
				out.putArchiveEntry(zipentry);

				File file = getFileMap().get(entryPath).getFile();
				// Directories get an entry with no data.
				if (!file.isDirectory()) {
					InputStream is = new FileInputStream(file);
					try {
						IOUtils.copy(is, out);
					} finally {
						is.close();
					}
				}
				out.closeArchiveEntry();
				closedArhiveEntry = true;
			}

			closedArhiveEntry = false;
			// The content entry is always written after all other entries.
			out.putArchiveEntry(new ZipArchiveEntry(ProjectArchiverConstants.EXCHANGED_PROJECT_CONTENT_FILE));
			InputStream in = IOUtils.toInputStream(getContent(), ProjectArchiverConstants.ENCODING_UTF8);
			IOUtils.copy(in, out);
			in.close();
			out.closeArchiveEntry();
			closedArhiveEntry = true;
		} catch (FileNotFoundException e) {
			LOG.error(e, e);
			throw new ProjectArchiverException(e);
		} catch (ArchiveException e) {
			LOG.error(e, e);
			throw new ProjectArchiverException(e);
		} catch (IOException e) {
			LOG.error(e, e);
			throw new ProjectArchiverException(e);
		} finally {

			try {
				// The zip stream is closed only when no entry is left half written; otherwise just
				// the underlying file stream is closed.
				if (out != null && closedArhiveEntry) {
					out.close();
				} else if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				throw new ProjectArchiverException(e);
			}
		}
	}

	/**
	 * Asks the factory for a ZIP stream and, when it is a ZipArchiveOutputStream, always adds
	 * Unicode extra fields so non-ASCII entry names are stored alongside the standard name field.
	 */
	private ArchiveOutputStream createArhiveStream(FileOutputStream fileOutputStream) throws ArchiveException {
		ArchiveOutputStream out = new ArchiveStreamFactory().createArchiveOutputStream(ArchiveStreamFactory.ZIP,
				fileOutputStream);
		if (out instanceof ZipArchiveOutputStream) {
			((ZipArchiveOutputStream) out)
					.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);
		} else {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Stream should be instance of ZipArchiveOutputStream");
			}
		}
		return out;
	}

	private File getArhiveFile() {
		return _arhiveFile;
	}

	private String getContent() {
		return _content;
	}

	private Map<String, StorableFile> getFileMap() {
		return _fileMap;
	}

	private void setArhiveFile(final File arhiveFile) {
		_arhiveFile = arhiveFile;
	}

	private void setContent(final String content) {
		_content = content;
	}

	private void setFileMap(final Map<String, StorableFile> fileMap) {
		_fileMap = fileMap;
	}

}
