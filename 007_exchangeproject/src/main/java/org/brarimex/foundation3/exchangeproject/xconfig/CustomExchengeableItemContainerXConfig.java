package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.CustomExchangeableItemContainer;
import org.brarimex.foundation3.exchangeproject.XConfig;

/**
 * Configures the XStream mapping of the custom items of a container.
 */
public class CustomExchengeableItemContainerXConfig
{
    private CustomExchengeableItemContainerXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.aliasField( "customItems", CustomExchangeableItemContainer.class, "_customExchangableItemMap" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
