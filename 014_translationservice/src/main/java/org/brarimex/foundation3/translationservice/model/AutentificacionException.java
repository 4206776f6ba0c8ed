/*
 * Exception for rejected credentials: WorldLingoTranslationService throws it for its
 * incorrect-password status and whenever its connection test fails.
 */
package org.brarimex.foundation3.translationservice.model;

public class AutentificacionException extends TranslationServiceException {
    private static final long serialVersionUID = 1L;

    public AutentificacionException(String message) {
        super(message);
    }

    public AutentificacionException(String message, Throwable cause) {
        super(message, cause);
    }

    public AutentificacionException(Throwable cause) {
        super(cause);
    }
}
