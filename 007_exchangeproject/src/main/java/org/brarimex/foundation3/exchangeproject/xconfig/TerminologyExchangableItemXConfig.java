package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.TerminologyExchangeableItem;

/**
 * Configures the XStream mapping of the terminology item.
 */
public class TerminologyExchangableItemXConfig
{
    private TerminologyExchangableItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "terminologyItem", TerminologyExchangeableItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "terminologies", TerminologyExchangeableItem.class, "_terminologyList" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
