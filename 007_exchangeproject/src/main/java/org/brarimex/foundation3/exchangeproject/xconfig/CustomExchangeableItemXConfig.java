package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.CustomExchangeableItem;

/**
 * Configures the XStream mapping of a custom item.
 */
public class CustomExchangeableItemXConfig
{
    private CustomExchangeableItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "customItem", CustomExchangeableItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "files", CustomExchangeableItem.class, "_files" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "stringContent", CustomExchangeableItem.class, "_stringContent" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
