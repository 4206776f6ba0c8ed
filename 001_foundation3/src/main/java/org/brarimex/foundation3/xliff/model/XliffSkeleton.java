/*
 * Supplies skeleton bytes as an input stream from one of three places: the skeleton element's
 * text, a byte range of the owning document's working copy file, or a separate skeleton file. The
 * constructor that was used decides the branch, since only the document constructor sets a
 * document and only the file constructor sets a file. Each call opens and returns a new stream
 * without closing it.
 */
package org.brarimex.foundation3.xliff.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.commons.io.IOUtils;
import org.dom4j.Element;
import org.brarimex.foundation3.io.ChunkInputStream;

public class XliffSkeleton extends XliffElement {

    private Element _skeletonElement;

    private File _skeletonFile;

    private XliffDocument _document;

    protected XliffSkeleton(Element skeletonElement, File skeletonFile) {
        _skeletonFile = skeletonFile;
        _skeletonElement = skeletonElement;
    }

    protected XliffSkeleton(Element skeletonElement, XliffDocument document) {
        _skeletonElement = skeletonElement;
        _document = document;
    }

    public File getSkeletonFile() {
        return _skeletonFile;
    }

    public InputStream getValue() {
        InputStream stream = null;
        XliffDocument document = getDocument();
        if (document != null) {
            XliffHeader header = document.getHeader();
            long internalSkeletonStarts = header.getInternalSkeletonStarts(); 
            long internalSkeletonEnds = header.getInternalSkeletonEnds();
            // Start and end offsets of zero in the header mean the skeleton is inline, so its
            // element text is streamed; any other pair is read as a byte range of the working
            // copy.
            if (internalSkeletonStarts == 0 && internalSkeletonEnds == 0) {
                Element skeleton = getXmlElement();
                String skeletonText = skeleton.getText();
                stream = IOUtils.toInputStream(skeletonText);
            } else {
                RandomAccessFile randomAccessFile;
                try {
                    // The file handle stays open as long as the chunk stream is used; if the file
                    // cannot be opened, the document is disposed before the error is rethrown
                    // unchecked.
                    randomAccessFile = new RandomAccessFile(document.getXliffWorkingCopyFile(), "rw"); //$NON-NLS-1$
                    stream = new ChunkInputStream(randomAccessFile, internalSkeletonStarts, internalSkeletonEnds);
                } catch (FileNotFoundException e) {
                    document.dispose();
                    throw new RuntimeException(e);
                }               
            } 
        } else {
            try {
                File skeletonFile = getSkeletonFile();
                // A skeleton file that is absent or was never set yields a null stream rather than
                // an error.
                if (skeletonFile != null && skeletonFile.exists()) {
                    stream = new FileInputStream(skeletonFile);
                }
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return stream;
    }
    
    private XliffDocument getDocument() {
        return _document;
    }

    @Override
    protected Element getXmlElement() {
        return _skeletonElement;
    }
}
