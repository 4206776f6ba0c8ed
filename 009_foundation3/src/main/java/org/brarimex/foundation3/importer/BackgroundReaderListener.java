package org.brarimex.foundation3.importer;

/**
 * Receives import statistics events; returning true cancels the import.
 */
public interface BackgroundReaderListener {

	/**
	 * Called on the parsing thread after the statistics change.
	 */
	boolean handleEvent(ImportStatistics importStatistics,
			BackgroundReaderListenerEnum readerEnum);

}
