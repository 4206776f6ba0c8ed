package org.brarimex.foundation3.xliff.placeables;

/**
 * Thrown when content or placeables cannot be added to a translatable content builder. It is
 * unchecked, so callers add placeables without a throws clause.
 */
public class XliffTranslatableContentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XliffTranslatableContentException(String message) {
        super(message);
    }
}
