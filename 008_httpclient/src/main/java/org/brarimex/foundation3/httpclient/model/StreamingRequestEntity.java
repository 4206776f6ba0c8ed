/*
 * An HTTP entity whose body is produced on demand by a codec writing to the connection's output
 * stream, with no precomputed length. Its content type comes from the codec once at construction,
 * and the header provider is passed through to the codec while writing.
 */
package org.brarimex.foundation3.httpclient.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Set;

import org.apache.hc.core5.function.Supplier;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.brarimex.foundation3.httpclient.IHeaderProvider;
import org.brarimex.foundation3.httpclient.IStreamingCodec;

public class StreamingRequestEntity implements HttpEntity {
    private Header _contentTypeHeader;

    private Header _contentEncodingHeader;

    private IStreamingCodec _codec;

    private IHeaderProvider _provider;

    public StreamingRequestEntity(final IStreamingCodec codec, final IHeaderProvider provider) {
        ContentType contentType = codec.contentType();
        // Captured once here, so later changes to the codec's content type do not reach the
        // header.
        this._contentTypeHeader = new BasicHeader("Content-Type", contentType.toString());
        // No content coding is applied; the body is sent exactly as the codec writes it.
        this._contentEncodingHeader = new BasicHeader("Content-Encoding", null);
        // Kept so writeTo can call the codec each time the body is sent.
        this._codec = codec;
        this._provider = provider;
    }

    @Override
    public void close() throws IOException {

    }

    @Override
    public boolean isRepeatable() {
        // Reported repeatable because the body is regenerated by calling the codec again on each
        // writeTo.
        return true;
    }

    @Override
    public boolean isChunked() {
        return true;
    }

    @Override
    public Set<String> getTrailerNames() {
        return Set.of();
    }

    @Override
    public long getContentLength() {
        // -1 signals an unknown length, matching the chunked transfer reported above.
        return -1;
    }

    @Override
    public String getContentType() {
        return this._contentTypeHeader.getValue();
    }

    @Override
    public String getContentEncoding() {
        return this._contentEncodingHeader.getValue();
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        // No input stream exists; the body can only be obtained through writeTo.
        return null;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Encodes with the charset of the codec's content type, which therefore must be present.
        Writer out = new OutputStreamWriter(outstream, this._codec.contentType().getCharset());

        this._codec.writeTo(out, this._provider);

        // Flushes the writer's buffered characters but leaves the output stream open for the
        // caller that owns it.
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public Supplier<List<? extends Header>> getTrailers() {
        // No trailers are ever sent.
        return List::of;
    }
}
