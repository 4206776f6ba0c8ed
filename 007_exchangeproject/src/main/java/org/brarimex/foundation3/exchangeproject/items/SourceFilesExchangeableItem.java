/*
 * Wraps a list of source file descriptions as an exchangeable item. The list is null until
 * setFileList stores the given reference.
 */
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class SourceFilesExchangeableItem implements ExchangeableItem {

    private List<SourceFileDescription> _fileList;

    public List<SourceFileDescription> getFileList() {
        return _fileList;
    }

    public void setFileList(List<SourceFileDescription> fileList) {
        _fileList = fileList;
    }
}
