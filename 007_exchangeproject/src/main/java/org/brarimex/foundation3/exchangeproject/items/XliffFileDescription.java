/*
 * Pairs an XLIFF StorableFile, fixed at construction, with a source file id. The id stays null
 * until setSourceFileId is called.
 */
package org.brarimex.foundation3.exchangeproject.items;

public class XliffFileDescription {

    private StorableFile _xliffFile;

    private String _sourceFileId;


    public XliffFileDescription(StorableFile xliffFile) {
        _xliffFile = xliffFile;
    }

    public String getSourceFileId() {
        return _sourceFileId;
    }

    public StorableFile getXliffFile() {
        return _xliffFile;
    }

    public void setSourceFileId(String sourceFileId) {
        _sourceFileId = sourceFileId;
    }

}
