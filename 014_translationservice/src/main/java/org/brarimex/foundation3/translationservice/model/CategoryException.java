package org.brarimex.foundation3.translationservice.model;

/**
 * Signals a translation category the service rejected.
 */
public class CategoryException extends TranslationServiceException {
    private static final long serialVersionUID = 1L;

    public CategoryException(String message) {
        super(message);
    }
}
