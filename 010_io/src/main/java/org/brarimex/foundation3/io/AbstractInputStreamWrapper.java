/*
 * Presents a series of chunk streams from getNextChunkInputStream as one InputStream of a declared
 * size. Every read variant funnels into read(byte[], int, int), which pulls bytes from the current
 * chunk and moves on to the next chunk once the current one reports no available bytes. It ends
 * the stream when the subclass returns null. Each byte read is added to a counter, which
 * available() compares with the size.
 */
package org.brarimex.foundation3.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractInputStreamWrapper extends InputStream {
    private long _bytesRead;

    private InputStream _currentInputStream;

    private long _size;

    /**
     * Constructor.
     * 
     * @param size
     *            - Size of the data stream.
     */
    public AbstractInputStreamWrapper(long size) {
        _size = size;
        setBytesRead(0);
    }

    /** {@inheritDoc} */
    @Override
    public int available() throws IOException {
        // Returns the remaining bytes as size minus bytes counted so far; for example, a size of
        // 3000 after reading 1024 bytes gives 1976.
        return (int) (getSize() - getBytesRead());
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws IOException {
        if (getCurrentInputStream() != null) {
            getCurrentInputStream().close();
            // Clearing the field makes the next read ask getNextChunkInputStream for a new chunk.
            setCurrentInputStream(null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        int count = read(b, 0, 1);
        // -1 marks the end of the stream; data bytes are returned unsigned
        return count == -1 ? -1 : b[0] & 0xFF;
    }

    /** {@inheritDoc} */
    @Override
    public int read(byte[] b) throws IOException {
        // Reads into the whole array.
        return read(b, 0, b.length);
    }

    /** {@inheritDoc} */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // These checks follow the InputStream contract, and a length of zero returns 0 without
        // touching any chunk.
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        int bytesRead = 0;
        // Reads across chunk boundaries; with 1024-byte chunks, a request for 1500 bytes takes
        // 1024 from one chunk and 476 from the next.
        while (bytesRead < len) {
            InputStream is = getCurrentInputStream();
            if (is == null) {
                // No chunk is left, so whatever was gathered so far is returned.
                break;
            } else {
                int byteCount = is.read(b, off + bytesRead, len - bytesRead);
                bytesRead += byteCount;
                setBytesRead(getBytesRead() + byteCount);
            }
        }
        // Returning 0 here would be taken as "try again", so an empty read reports end of stream
        // as -1.
        return (bytesRead > 0 ? bytesRead : -1);
    }

    /**
     * @return the bytesRead
     */
    private long getBytesRead() {
        return _bytesRead;
    }

    /**
     * @return the currentInputStream
     */
    private InputStream getCurrentInputStream() throws IOException {
        // A chunk is replaced only when none is open or it has no bytes left, so it closes before
        // its successor is opened.
        if (_currentInputStream == null || _currentInputStream.available() == 0) {
            if (_currentInputStream != null) {
                _currentInputStream.close();
                _currentInputStream = null;
            }
            // This may be null once the subclass has no more chunks.
            _currentInputStream = getNextChunkInputStream();
        }
        return _currentInputStream;
    }

    /**
     * @return Return an input stream corresponding to the next chunk in the overall
     *         stream.
     */
    protected abstract InputStream getNextChunkInputStream();

    /**
     * @return the size
     */
    protected long getSize() {
        return _size;
    }

    /**
     * @param bytesRead
     *            the bytesRead to set
     */
    private void setBytesRead(long bytesRead) {
        _bytesRead = bytesRead;
    }

    /**
     * @param currentInputStream
     *            the currentInputStream to set
     */
    private void setCurrentInputStream(InputStream currentInputStream) {
        _currentInputStream = currentInputStream;
    }
}
