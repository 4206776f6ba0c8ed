/*
 * Exchangeable item that only wraps one MtDescription, null until setMtDescription stores one.
 */
package org.brarimex.foundation3.exchangeproject.items;

/**
 * Machine translation exchangeable item
 */
public class MtExchangeableItem
    implements ExchangeableItem
{
    private MtDescription _mtDescription;

    public MtDescription getMtDescription()
    {
        return _mtDescription;
    }

    public void setMtDescription( MtDescription mtDescription )
    {
        _mtDescription = mtDescription;
    }
}
