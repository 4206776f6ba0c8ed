package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.impl.ExternalExchangeableItemContainerImpl;

/**
 * Configures the XStream mapping of the external items of a container.
 */
public class ExternalExchangeableItemContainerXConfig
{
    private ExternalExchangeableItemContainerXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "externalItemContainer", ExternalExchangeableItemContainerImpl.class ); //$NON-NLS-1$
        xconfig.aliasField( "items", ExternalExchangeableItemContainerImpl.class, "_items" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
