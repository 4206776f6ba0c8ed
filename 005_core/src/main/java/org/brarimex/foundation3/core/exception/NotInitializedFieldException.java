/*
 * Unchecked exception for an uninitialized field; the message formats the given value into a
 * looked-up pattern, with no cause.
 */
package org.brarimex.foundation3.core.exception;

public class NotInitializedFieldException extends RuntimeException {

    private static final long serialVersionUID = -4737417450857367875L;

    public NotInitializedFieldException(Object argument) {
        super(String.format(Messages.getString("NotInitializedFieldException.0"), argument)); //$NON-NLS-1$
    }

}
