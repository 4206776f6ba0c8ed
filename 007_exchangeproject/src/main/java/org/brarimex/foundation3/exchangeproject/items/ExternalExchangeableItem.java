package org.brarimex.foundation3.exchangeproject.items;

import org.brarimex.foundation3.exchangeproject.XConfig;

/**
 * Exchangeable item that may provide its own {@link XConfig} configuration
 */
public abstract class ExternalExchangeableItem
    implements ExchangeableItem
{
    /**
     * No-op default; subclasses override it only when they need extra XStream settings such as
     * aliases.
     */
    public void configure( XConfig config )
    {
       // nothing here so subclasses don't have to override
    }
}
