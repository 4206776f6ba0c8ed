package org.brarimex.foundation3.core.progress;

import java.io.IOException;

/**
 * A process status listener can be passed to long running processes to be
 * informed about current progress.
 *
 */
public interface ProcessStatusListener {
    /**
     * Callback method used to perform listen operation.
     * 
     * @param entryCount
     *            the amount of already processed entries
     * @param percentage
     *            the percentage of progress
     * @param message
     *            a status message (if any)
     */
    public void listen(int entryCount, int percentage, String message) throws IOException;
}
