package org.brarimex.foundation3.solr.util;

import java.nio.ByteBuffer;

import org.apache.lucene.util.BytesRef;
import org.apache.solr.common.SolrInputDocument;
import org.brarimex.foundation3.solr.model.update.RevisionCommand;
import org.brarimex.foundation3.solr.model.update.RevisionDocumentHolder;

/**
 * Encodes the entries of the "_history_" field. An entry is a 22-byte header, then the payload in
 * JavaBin format when there is one. The header holds the flags (visible, buffered, has session),
 * the command code, the revision as a big-endian int and the 16 session bytes. An entry whose
 * payload is still a SolrInputDocument is buffered: it waits for its revision to be applied.
 * Entries are read in place from a byte[], a ByteBuffer (from its position) or a BytesRef, so
 * turnInvisible changes the stored value itself.
 */
public class HistoryEncoder {

    private static final int BUFFERED = 2;

    private static final int HEADER_SIZE = 22;

    private static final int REVISION = 2;

    private static final int SESSION = 6;

    private static final int SESSION_SIZE = 16;

    private static final int TYPE = 1;

    private static final int VISIBLE = 1;

    private static final int WITH_SESSION = 4;

    public static RevisionDocumentHolder decodeRevisionDocumentHolder(Object obj) {
        ByteBuffer buf = toBuffer(obj);
        return new RevisionDocumentHolder(getRevision(buf), getType(buf), isVisible(buf), getSession(buf),
                getPayload(buf));
    }

    public static ByteBuffer encodeRevisionDocumentHolder(RevisionDocumentHolder holder) {
        Object payload = holder.getPayload();
        byte[] encoded = payload != null ? ObjectEncoder.encode(payload) : new byte[0];
        ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + encoded.length);
        int flags = holder.isVisible() ? VISIBLE : 0;
        if (payload instanceof SolrInputDocument) {
            flags |= BUFFERED;
        }
        if (holder.getSession() != null) {
            flags |= WITH_SESSION;
            buf.position(SESSION);
            buf.put(holder.getSession().internal(), 0, SESSION_SIZE);
        }
        buf.put(0, (byte) flags);
        buf.put(TYPE, (byte) (holder.getType() != null ? holder.getType().code() : -1));
        buf.putInt(REVISION, holder.getRevision());
        buf.position(HEADER_SIZE);
        buf.put(encoded);
        buf.rewind();
        return buf;
    }

    /**
     * Decodes the payload, or gives null when the entry has none.
     */
    public static Object getPayload(Object obj) {
        ByteBuffer buf = toBuffer(obj);
        int length = buf.remaining() - HEADER_SIZE;
        if (length <= 0) {
            return null;
        }
        return ObjectEncoder.decode(new BytesRef(buf.array(), buf.arrayOffset() + buf.position() + HEADER_SIZE, length));
    }

    public static int getRevision(Object obj) {
        ByteBuffer buf = toBuffer(obj);
        return buf.getInt(buf.position() + REVISION);
    }

    /**
     * Gives a copy of the session, or null when the entry has none.
     */
    public static UniqueIdentifier getSession(Object obj) {
        ByteBuffer buf = toBuffer(obj);
        if ((flags(buf) & WITH_SESSION) == 0) {
            return null;
        }
        byte[] session = new byte[SESSION_SIZE];
        buf.get(buf.position() + SESSION, session);
        return UniqueIdentifier.newInstance(session);
    }

    public static RevisionCommand getType(Object obj) {
        ByteBuffer buf = toBuffer(obj);
        return RevisionCommand.fromCode(buf.get(buf.position() + TYPE));
    }

    public static boolean isBuffered(Object obj) {
        return (flags(toBuffer(obj)) & BUFFERED) != 0;
    }

    public static boolean isVisible(Object obj) {
        return (flags(toBuffer(obj)) & VISIBLE) != 0;
    }

    public static boolean matchSession(Object obj, UniqueIdentifier session) {
        ByteBuffer buf = toBuffer(obj);
        if ((flags(buf) & WITH_SESSION) == 0) {
            return session == null;
        } else if (session == null) {
            return false;
        }
        byte[] bytes = session.internal();
        for (int i = 0; i < SESSION_SIZE; i++) {
            if (buf.get(buf.position() + SESSION + i) != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps a byte[], a BytesRef or a ByteBuffer without copying it; anything else is rejected.
     */
    public static ByteBuffer toBuffer(Object obj) {
        if (obj instanceof ByteBuffer) {
            return (ByteBuffer) obj;
        } else if (obj instanceof byte[]) {
            return ByteBuffer.wrap((byte[]) obj);
        } else if (obj instanceof BytesRef) {
            BytesRef ref = (BytesRef) obj;
            return ByteBuffer.wrap(ref.bytes, ref.offset, ref.length);
        }
        throw new IllegalArgumentException(String.valueOf(obj));
    }

    /**
     * Clears the visible flag in the stored bytes and gives the entry as a buffer.
     */
    public static ByteBuffer turnInvisible(Object obj) {
        ByteBuffer buf = toBuffer(obj);
        buf.put(buf.position(), (byte) (flags(buf) & ~VISIBLE));
        return buf;
    }

    private static int flags(ByteBuffer buf) {
        return buf.get(buf.position());
    }

    private HistoryEncoder() {
    }
}
