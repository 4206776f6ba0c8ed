/*
 * Contract for a writer of an XliffDocument, with a plain write, a write given a last update unit
 * id that can throw XliffNotificationException, and save to a file.
 */
package org.brarimex.foundation3.xliff.filters;

import java.io.File;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;

public interface XliffWriter {
	
	XliffDocument getXliffDocument();

	void save(File outputFile);

	void write() throws Exception;

	void write(Integer lastUpdateUnitId) throws XliffNotificationException;
}
