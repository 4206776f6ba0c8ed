/*
 * Exchangeable item that only wraps a list of blacklist descriptions; the list starts as null and
 * is stored and returned as given.
 */
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

/**
 * Item to hold the blacklist descriptions
 */
public class BlacklistExchangeableItem
    implements ExchangeableItem
{
    private List<BlacklistDescription> _blacklistList;
    
    public List<BlacklistDescription> getBlacklistList()
    {
        return _blacklistList;
    }

    public void setBlacklistList( List<BlacklistDescription> blacklistList )
    {
        _blacklistList = blacklistList;
    }
}
