/*
 * Wraps a list of translation memory descriptions as an exchangeable item. The list is null until
 * setTmList stores it.
 */
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class TmExchangeableItem implements ExchangeableItem {
    private List<TmDescription> _tmList;

    public List<TmDescription> getTmList() {
        return _tmList;
    }

    public void setTmList(List<TmDescription> tmList) {
        _tmList = tmList;
    }
}
