package org.brarimex.foundation3.translationservice.model;

/**
 * Base of the translation service errors. Unchecked, because services throw it from overrides
 * that declare nothing.
 */
public class TranslationServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TranslationServiceException(String message) {
        super(message);
    }

    public TranslationServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public TranslationServiceException(Throwable cause) {
        super(cause);
    }
}
