package org.brarimex.foundation3.xliff.model;

/**
 * Exception which is thrown, in case the xliff document does not contain a
 * particular element.
 *
 */
public class XliffMissingElementException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class shape stays the
     * same.
     */
    private static final long serialVersionUID = 3601716814818205618L;

    public XliffMissingElementException() {
        super();
    }

    public XliffMissingElementException(final String message) {
        super(message);
    }

    public XliffMissingElementException(final String message,
            final Throwable cause) {
        super(message, cause);
    }

    public XliffMissingElementException(final Throwable cause) {
        super(cause);
    }

}
