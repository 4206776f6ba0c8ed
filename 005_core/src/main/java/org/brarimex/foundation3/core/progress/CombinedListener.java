package org.brarimex.foundation3.core.progress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class can be used to pass process status updates to multiple listeners.
 *
 */
public class CombinedListener implements ProcessStatusListener {
    private List<ProcessStatusListener> listeners = new ArrayList<ProcessStatusListener>();

    /**
     * Creates a CombinedListener.
     */
    public CombinedListener() {
    }

    /**
     * Creates a CombinedListener.
     * 
     * @param listener
     *            listener.
     */
    public CombinedListener(ProcessStatusListener listener) {
        addListener(listener);
    }

    /**
     * Adds a listener
     * 
     * @param listener
     *            listener.
     * @return this combined listener.
     */
    public CombinedListener addListener(ProcessStatusListener listener) {
        // Returns this, so calls can be chained.
        listeners.add(listener);
        return this;
    }

    /**
     * Passes the update on to all added listeners.
     * 
     * @param entryCount
     *            entry count.
     * @param percentage
     *            percentage.
     * @param message
     *            message.
     */
    @Override
    public void listen(int entryCount, int percentage, String message) throws IOException {

        // The size is read once, so listeners added during dispatch are not called this round.
        int max = listeners.size();
        for (int i = 0; i < max; i++) {
            // If one listener throws, IOException or UserAbortException, the rest are skipped.
            listeners.get(i).listen(entryCount, percentage, message);
        }
    }

}
