package org.brarimex.foundation3.tbx.io;

import org.brarimex.foundation3.tbx.TbxTermEntry;

/**
 * Implementing classes have to implement the closing tags !
 */
public interface TbxTermEntryWriter {

    /**
     * Called after the last entry; implementations write the document's closing markup here.
     */
    public void close();

    public void writeTermEntry(TbxTermEntry termEntry);
}
