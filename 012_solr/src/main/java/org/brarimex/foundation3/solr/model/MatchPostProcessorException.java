package org.brarimex.foundation3.solr.model;

/**
 * Thrown when a match post processor cannot be set up or cannot process a text.
 */
public class MatchPostProcessorException extends RuntimeException {

    private static final long serialVersionUID = 6090381627617300951L;

    public MatchPostProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
