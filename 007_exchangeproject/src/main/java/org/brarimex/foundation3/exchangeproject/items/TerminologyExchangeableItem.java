/*
 * Wraps a list of terminology descriptions as an exchangeable item. The list is null until
 * setTerminologyList stores the given reference.
 */
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class TerminologyExchangeableItem implements ExchangeableItem {

    private List<TerminologyDescription> _terminologyList;

    public List<TerminologyDescription> getTerminologyList() {
        return _terminologyList;
    }

    public void setTerminologyList(List<TerminologyDescription> terminologyList) {
        _terminologyList = terminologyList;
    }
}
