package org.brarimex.foundation3.httpclient;

import java.io.Reader;
import java.io.Writer;

import org.apache.hc.core5.http.ContentType;
import org.brarimex.foundation3.httpclient.model.CodecException;

/**
 * Writes the request body and reads the response body as character streams with one shared content
 * type.
 */
public interface IStreamingCodec {
    void readFrom(Reader inputReader, IHeaderProvider headerProvider) throws CodecException;

    void writeTo(Writer outputWriter, IHeaderProvider headerProvider) throws CodecException;

    /**
     * The returned type must carry a charset, because the executor and request entity dereference
     * it.
     */
    ContentType contentType();
}
