/*
 * Sends an update request's body as one javabin binary stream. Each getContentStreams call
 * marshals the whole request with a shared JavaBinUpdateRequestCodec into an in-memory buffer, so
 * the body reflects the request's state at that moment, and wraps the buffer in a single
 * ContentStream.
 */
package org.brarimex.foundation3.solr.model.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.solr.client.solrj.request.JavaBinUpdateRequestCodec;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.util.ContentStream;

class BinaryUpdateRequest extends UpdateRequest {

    private static final JavaBinUpdateRequestCodec CODEC = new JavaBinUpdateRequestCodec();

    private static final long serialVersionUID = 5370287602087347308L;

    @Override
    public Collection<ContentStream> getContentStreams() throws IOException {
        ArrayList<ContentStream> streams = new ArrayList<ContentStream>(1);
        ExtendedByteArrayOutputStream baos = new ExtendedByteArrayOutputStream();
        CODEC.marshal(this, baos);
        streams.add(new BinaryContentStream(baos));
        return streams;
    }

    static class BinaryContentStream implements ContentStream {
        final ExtendedByteArrayOutputStream _baos;

        public BinaryContentStream(ExtendedByteArrayOutputStream baos) {
            _baos = baos;
        }

        @Override
        public String getContentType() {
            return "application/javabin";
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public Reader getReader() {
            // Only byte access is offered; callers asking for characters get a RuntimeException.
            throw new RuntimeException(
                    "No reader available . this is a binarystream");
        }

        @Override
        public Long getSize() {
            return (long) _baos.size();
        }

        @Override
        public String getSourceInfo() {
            return "javabin";
        }

        @Override
        public InputStream getStream() {
            // Reads the internal buffer directly with no copy, limited to size() because the
            // backing array can be longer than what was written.
            return new ByteArrayInputStream(_baos.getbuf(), 0, _baos.size());
        }
    }

    /**
     * Exposes ByteArrayOutputStream's protected buf field so getStream can avoid the copy
     * toByteArray would make.
     */
    static class ExtendedByteArrayOutputStream extends ByteArrayOutputStream {
        byte[] getbuf() {
            return buf;
        }
    }

}
