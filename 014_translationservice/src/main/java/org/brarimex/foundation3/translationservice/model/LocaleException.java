/*
 * TranslationServiceException subtype built only from a message, with no constructor that takes a
 * cause.
 */
package org.brarimex.foundation3.translationservice.model;

public class LocaleException extends TranslationServiceException {
    private static final long serialVersionUID = 1L;

    public LocaleException(String message) {
        super(message);
    }
}
