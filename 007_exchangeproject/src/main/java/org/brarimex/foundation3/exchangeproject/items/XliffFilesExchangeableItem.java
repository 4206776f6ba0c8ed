/*
 * Wraps a list of XLIFF file descriptions as an exchangeable item. The list is null until
 * setXliffFileList stores the given reference.
 */
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class XliffFilesExchangeableItem implements ExchangeableItem {
    private List<XliffFileDescription> _xliffFileList;

    public List<XliffFileDescription> getXliffFileList() {
        return _xliffFileList;
    }

    public void setXliffFileList(List<XliffFileDescription> xliffFileList) {
        _xliffFileList = xliffFileList;
    }
}
