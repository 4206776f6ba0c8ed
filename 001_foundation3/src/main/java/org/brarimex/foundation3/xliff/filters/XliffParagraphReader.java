/*
 * Reads an XLIFF file: initializeReader supplies the file, configuration and source locale, and
 * startReader passes the paragraphs it creates to the callback.
 */
package org.brarimex.foundation3.xliff.filters;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public interface XliffParagraphReader {

	void closeReader();

	XliffDocument getXliffDocument();

	void initializeReader(File sourceXliffFile, Configuration configuration,
			Locale sourceLocale);

	void startReader(XliffParagraphReaderCallback xplc);
}
