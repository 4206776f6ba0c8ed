package org.brarimex.foundation3.httpclient.model;

import java.io.IOException;

/**
 * Thrown by an {@link org.brarimex.foundation3.httpclient.IStreamingCodec} that cannot write a request body
 * or read a response body. It is an IOException because it passes through the entity's writeTo.
 */
public class CodecException extends IOException {

    private static final long serialVersionUID = -2541840371624830192L;

    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodecException(Throwable cause) {
        super(cause);
    }
}
