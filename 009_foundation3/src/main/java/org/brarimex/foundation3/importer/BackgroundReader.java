/*
 * Reader contract: a preview parse returning statistics, plus listener registration.
 */
package org.brarimex.foundation3.importer;

public interface BackgroundReader {

	ImportStatistics validateImport();

	void registerListener(BackgroundReaderListener backgroundReaderListener);

	void unregisterListener(BackgroundReaderListener backgroundReaderListener);
}
