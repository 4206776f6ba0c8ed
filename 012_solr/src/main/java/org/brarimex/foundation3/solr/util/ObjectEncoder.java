/*
 * Converts objects to and from Solr's JavaBin binary format, with a new JavaBinCodec for each
 * call. decode accepts a byte array, a ByteBuffer or a Lucene BytesRef and returns null for any
 * other type. Codec failures in either direction are rethrown as unchecked RuntimeException.
 */
package org.brarimex.foundation3.solr.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.apache.lucene.util.BytesRef;
import org.apache.solr.common.util.JavaBinCodec;

public class ObjectEncoder {

    public static Object decode(Object obj) {
        ByteArrayInputStream inputStream = null;
        if (obj instanceof byte[]) {
            inputStream = new ByteArrayInputStream((byte[]) obj);
        } else if (obj instanceof ByteBuffer) {
            final ByteBuffer byteBuffer = (ByteBuffer) obj;
            // Reads from position to limit of the backing array without moving the buffer's
            // position, so the buffer must expose an array.
            inputStream = new ByteArrayInputStream(byteBuffer.array(),
                    byteBuffer.arrayOffset() + byteBuffer.position(),
                    byteBuffer.limit() - byteBuffer.position());
        } else if (obj instanceof BytesRef) {
            final BytesRef binRef = (BytesRef) obj;
            inputStream =
                    new ByteArrayInputStream(binRef.bytes, binRef.offset, binRef.length);
        } else {
            return null;
        }

        try {
            final JavaBinCodec codec = new JavaBinCodec();
            return codec.unmarshal(inputStream);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] encode(Object val) {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final JavaBinCodec codec = new JavaBinCodec();
            codec.marshal(val, out);
            return out.toByteArray();
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }
}
