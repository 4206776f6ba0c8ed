package org.brarimex.foundation3.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Serves a RandomAccessFile as a series of in-memory chunks of at most 1024 bytes each, starting
 * at the given position.
 */
public class ChunkInputStream extends AbstractInputStreamWrapper {
    private static final int DEFAULT_ARRAY_LENGTH = 1024;

    private RandomAccessFile _data;

    private long _currentPosition;

    /**
     * Constructor.
     * 
     * @param data
     *            - Data stream.
     * @throws IOException
     *             If an I/O error occurs.
     */

    public ChunkInputStream(RandomAccessFile data) throws IOException {
        // Covers the whole file, from offset 0 up to its current length.
        this(data, 0, data.length());
    }

    /**
     * Constructor.
     * 
     * @param data
     *            - Data stream.
     * @param startPosition
     *            - Start position in the data stream.
     * @param size
     *            - Size of the data stream.
     */
    public ChunkInputStream(RandomAccessFile data, long startPosition, long size) {
        super(size);
        _data = data;
        setCurrentPosition(startPosition);
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws IOException {
        // Closing this stream also closes the RandomAccessFile passed in, so the caller must not
        // use that file afterwards.
        super.close();
        getData().close();
    }

    /**
     * @return the currentPosition
     */
    private long getCurrentPosition() {
        return _currentPosition;
    }

    /**
     * @return the data
     */
    private RandomAccessFile getData() {
        return _data;
    }

    /**
     * @param currentPosition
     *            the currentPosition to set
     */
    private void setCurrentPosition(long currentPosition) {
        _currentPosition = currentPosition;
    }

    /** {@inheritDoc} */
    @Override
    protected InputStream getNextChunkInputStream() {
        InputStream inputStream = null;
        long size = getSize();
        long currentPosition = getCurrentPosition();
        // Returns null once the position reaches getSize(), which ends the wrapper's read loop.
        if (currentPosition < size) {
            byte[] data = new byte[DEFAULT_ARRAY_LENGTH];
            RandomAccessFile dstData = getData();
            int readSize = -1; // When reading with a RandomAccessFile
                               // Java returns -1 if EOF has been reached.
            try {
                // Position the data reading cursor in the data stream at the
                // correct location.
                dstData.seek(currentPosition);

                // Read the data in a buffer.
                if (size - currentPosition < DEFAULT_ARRAY_LENGTH) {
                    readSize = dstData.read(data, 0, (int) (size - currentPosition));
                } else {
                    readSize = dstData.read(data);
                }
            } catch (Exception e) {
                // Wrapped unchecked because the abstract method declares no checked exceptions.
                throw new RuntimeException(e);
            }
            if (readSize > -1) {
                // Trimming to readSize makes the chunk's available() equal the bytes actually
                // read.
                byte[] tmpData = new byte[readSize];
                System.arraycopy(data, 0, tmpData, 0, readSize);
                inputStream = new ByteArrayInputStream(tmpData);
                // Update the data reading cursor position.
                setCurrentPosition(currentPosition + readSize);
            } else {
                // If the file ends early, jumping to size makes every later call return null.
                setCurrentPosition(size);
            }
        }
        return inputStream;
    }
}
