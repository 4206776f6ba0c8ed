package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.TmExchangeableItem;

/**
 * Configures the XStream mapping of the TM item.
 */
public class TmExchangableItemXConfig
{
    private TmExchangableItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "tmItem", TmExchangeableItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "tms", TmExchangeableItem.class, "_tmList" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
