/*
 * Unchecked exception for a rejected argument, with a message built from a looked-up format
 * pattern and the argument.
 */
package org.brarimex.foundation3.core.exception;

public class InvalidArgumentException extends RuntimeException {

    private static final long serialVersionUID = 1770578466493521934L;

    public InvalidArgumentException(Object argument) {
        // Passes a null cause.
        this(argument, null);
    }

    public InvalidArgumentException(Object argument, Throwable ex) {
        super(String.format(Messages.getString("InvalidArgumentException.0"), argument), ex); //$NON-NLS-1$
    }

}
