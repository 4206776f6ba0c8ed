/*
 * Wraps a list of reference file descriptions as an exchangeable item. The list is null until
 * setFileList stores the given reference.
 */
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class ReferenceFilesExchangeableItem implements ExchangeableItem {
    private List<ReferenceFileDescription> _fileList;

    public List<ReferenceFileDescription> getFileList() {
        return _fileList;
    }

    public void setFileList(List<ReferenceFileDescription> fileList) {
        _fileList = fileList;
    }
}
