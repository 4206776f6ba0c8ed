package org.brarimex.foundation3.core.progress;

import org.apache.commons.lang.StringUtils;

/**
 * This class is used when process status needs to be send to command line.
 *
 */
public class CommandLineListener implements ProcessStatusListener {

    /**
     * Listen for updates on given listner.
     * 
     * @param entryCount
     *            entry count.
     * @param percentage
     *            percentage.
     * @param message
     *            message.
     */
    @Override
    public void listen(int entryCount, int percentage, String message) {
        // Null, empty and whitespace-only messages are dropped.
        if (StringUtils.isBlank(message)) {
            return; // blank message
        }
        System.err.println(message);
    }
}
