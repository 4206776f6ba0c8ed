/*
 * Contract for gathering files and one content text under archive paths, then writing them out
 * when archive is called.
 */
package org.brarimex.foundation3.exchangeproject.archive;

import org.brarimex.foundation3.exchangeproject.items.StorableFile;

public interface ProjectArchiver {

	void addFile(final StorableFile storableFile) throws ProjectArchiverException;

	void addContentFile(final String content) throws ProjectArchiverException;

	void archive() throws ProjectArchiverException;

}
