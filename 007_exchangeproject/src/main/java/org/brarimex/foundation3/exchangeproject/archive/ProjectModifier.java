package org.brarimex.foundation3.exchangeproject.archive;

import java.io.File;
import java.util.Map;

import org.brarimex.foundation3.exchangeproject.items.StorableFile;

/**
 * Rewrites an existing exchange project archive into a new file. It replaces the content file and
 * applies the additions and removals listed in a map.
 */
public interface ProjectModifier {

	/**
	 * @param originalFile
	 *            input exchange project archive file
	 * @param modifiedFile
	 *            output exchange project archive file
	 * @param contentFile
	 *            information written into a 'content.xml' file
	 * @param replacementFileMap
	 *            - list of files used to update archive content. Each entry in
	 *            the map contains a file path within the archive as a key and a
	 *            source file location as a value. If a value equals
	 *            <code>null</code> the entry with the corresponding file in the
	 *            modified archive is removed.
	 */
	public void modify(final File originalFile, final File modifiedFile, final String contentFile,
			final Map<String, StorableFile> replacementFileMap) throws ProjectArchiverException;

}
