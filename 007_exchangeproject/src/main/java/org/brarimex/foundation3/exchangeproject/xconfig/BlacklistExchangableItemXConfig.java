package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.BlacklistExchangeableItem;

/**
 * Configures the XStream mapping of the blacklist item.
 */
public class BlacklistExchangableItemXConfig
{
    private BlacklistExchangableItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "blacklistItem", BlacklistExchangeableItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "blacklists", BlacklistExchangeableItem.class, "_blacklistList" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
