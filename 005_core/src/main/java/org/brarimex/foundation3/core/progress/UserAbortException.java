package org.brarimex.foundation3.core.progress;

/**
 * This exception can be thrown by a {@link ProcessStatusListener} when
 * the user wants to abort the current process.
 *
 */
public class UserAbortException extends RuntimeException {
    private static final long serialVersionUID = -495850070548810690L;
}
