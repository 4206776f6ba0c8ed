package org.brarimex.foundation3.translationservice.model;

/**
 * Signals a translation request that the service refused or answered in a form that cannot be
 * read.
 */
public class SearchException extends TranslationServiceException {
    private static final long serialVersionUID = 1L;

    public SearchException(String message) {
        super(message);
    }

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
