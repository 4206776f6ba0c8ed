package org.brarimex.foundation3.core.progress;

import org.apache.commons.lang.StringUtils;

/**
 * This class is used when process status needs to be send to a String variable.
 *
 */
public class StringListener implements ProcessStatusListener {

    /** The eol. */
    private static transient String EOL = System.getProperty("line.separator"); //$NON-NLS-1$

    /** The log. */
    private StringBuffer log = new StringBuffer();

    /**
     * {@inheritDoc}
     */
    @Override
    public void listen(int entryCount, int percentage, String message) {
        // Null and blank messages are not recorded.
        if (StringUtils.isBlank(message))
            return; // blank message
        log.append(message).append(EOL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return log.toString();
    }

}
