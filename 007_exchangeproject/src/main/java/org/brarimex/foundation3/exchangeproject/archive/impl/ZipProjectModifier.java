/*
 * Copies an existing zip into a new zip in one streaming pass while applying changes. The
 * content.xml entry is rewritten with the given text, and every entry whose path is a key of the
 * replacement map is left out of the copy. All other entries are copied unchanged. Keys with a
 * non-null value are then appended as new entries from their files, so replacements always come
 * after the copied entries. If the original has no content.xml entry, the new content text is not
 * written at all.
 */
package org.brarimex.foundation3.exchangeproject.archive.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverConstants;
import org.brarimex.foundation3.exchangeproject.archive.ProjectArchiverException;
import org.brarimex.foundation3.exchangeproject.archive.ProjectModifier;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;

public class ZipProjectModifier implements ProjectModifier {

	private static final Log LOG = LogFactory.getLog(ZipProjectModifier.class);

	@Override
	public void modify(File originalFile, File modifiedFile, String contentFile,
			Map<String, StorableFile> replacementMap) throws ProjectArchiverException {

		// Kept outside the try so the finally block can close whichever streams were opened before
		// a failure.
		ArchiveOutputStream out = null;
		FileOutputStream modifiedOutputStream = null;
		FileInputStream originalIntputStream = null;
		try {
			originalIntputStream = new FileInputStream(originalFile);

			modifiedOutputStream = new FileOutputStream(modifiedFile);

			ArchiveInputStream archiveInput = new ArchiveStreamFactory().createArchiveInputStream(
					ArchiveStreamFactory.ZIP, originalIntputStream);
			out = new ArchiveStreamFactory().createArchiveOutputStream(ArchiveStreamFactory.ZIP, modifiedOutputStream);

			ZipArchiveEntry entry = null;

			// The input stream yields one entry at a time; reading it must finish before the next
			// getNextEntry call.
			while ((entry = (ZipArchiveEntry) archiveInput.getNextEntry()) != null) {
				String entryName = entry.getName();
				if (ProjectArchiverConstants.EXCHANGED_PROJECT_CONTENT_FILE.equals(entryName)) {
					// Only an existing content.xml entry is rewritten; its original entry metadata
					// is reused for the new data.
					updateContentEntry(contentFile, entry, out);
				} else if (replacementMap == null || !replacementMap.containsKey(entryName)) {

					// An entry is copied unchanged when there is no map or its path is not a key.
					// A path mapped to null is left out; one mapped to a file is added below.
					copyEntry(entry, archiveInput, out);
				}
			}

			if (replacementMap != null) {
				// With no map, the result is the original archive with only content.xml replaced.
				addValidEtries(replacementMap, out);
			}

			// Closes whichever entry was put last; the helper methods put entries without closing
			// them.
			out.closeArchiveEntry();
			// finish writes the zip's closing central directory, which the output needs to be a
			// readable zip.
			out.finish();
			modifiedOutputStream.close();
		} catch (ArchiveException | IOException e) {
			LOG.error(e, e);
			throw new ProjectArchiverException(e);
		} finally {
			// The input is closed quietly, so a failure there cannot mask an earlier exception.
			IOUtils.closeQuietly(originalIntputStream);
			try {
				if (out != null) {
					out.close();
				} else if (modifiedOutputStream != null) {
					modifiedOutputStream.close();
				}
			} catch (IOException e) {
				LOG.error(e, e);
				throw new ProjectArchiverException(e);
			}
		}
	}

	/**
	 * Writes the new text as UTF-8 under the original content entry.
	 */
	private void updateContentEntry(String contentFile, ZipArchiveEntry entry, ArchiveOutputStream out)
			throws IOException {
		out.putArchiveEntry(entry);
		InputStream is = IOUtils.toInputStream(contentFile, ProjectArchiverConstants.ENCODING_UTF8);

		IOUtils.copy(is, out);
		is.close();
	}

	/**
	 * Copies the bytes of the current input entry, since the archive input stream reads only the
	 * entry last returned.
	 */
	private void copyEntry(ZipArchiveEntry entry, ArchiveInputStream archiveInput, ArchiveOutputStream out)
			throws IOException {
		out.putArchiveEntry(entry);
		IOUtils.copy(archiveInput, out);
	}

	private void addValidEtries(Map<String, StorableFile> replacementMap, ArchiveOutputStream out)
			throws IOException, FileNotFoundException {
		// A null value means the path is removed, so nothing is added for it; a directory value
		// gets an entry without data.
		for (String path : replacementMap.keySet()) {
			StorableFile storable = replacementMap.get(path);
			if (storable != null) {
				ZipArchiveEntry zipentry = new ZipArchiveEntry(path);
				out.putArchiveEntry(zipentry);

				File file = storable.getFile();
				if (!file.isDirectory()) {
					InputStream is = new FileInputStream(file);
					try {
						IOUtils.copy(is, out);
					} finally {
						is.close();
					}
				}
			}
		}
	}
}
