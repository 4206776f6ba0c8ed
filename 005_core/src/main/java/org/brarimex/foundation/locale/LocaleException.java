package org.brarimex.foundation.locale;

/**
 * Thrown when a locale code can not be parsed.
 */
public class LocaleException extends RuntimeException {

    private static final long serialVersionUID = -3620388462394137551L;

    public LocaleException(String message) {
        super(message);
    }
}
