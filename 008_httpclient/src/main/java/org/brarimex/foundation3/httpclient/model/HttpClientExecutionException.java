/*
 * An unchecked exception that tags each HTTP failure with a category so callers can tell failures
 * apart without inspecting messages.
 */
package org.brarimex.foundation3.httpclient.model;

public class HttpClientExecutionException extends RuntimeException {
    private static final long serialVersionUID = 472794202322327805L;
    /**
     * Set once per instance; callers read it through getType.
     */
    private final HttpClientExecutionExceptionType _type;

    public HttpClientExecutionException(final String message, final HttpClientExecutionExceptionType type) {
        super(message);
        this._type = type;
    }

    public HttpClientExecutionException(final String message, final HttpClientExecutionExceptionType type,
            final Throwable cause) {
        super(message, cause);
        this._type = type;
    }

    public HttpClientExecutionExceptionType getType() {
        return this._type;
    }
}
