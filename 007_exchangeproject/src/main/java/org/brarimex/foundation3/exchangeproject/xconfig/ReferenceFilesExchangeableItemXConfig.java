package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFilesExchangeableItem;

/**
 * Configures the XStream mapping of the reference files item.
 */
public class ReferenceFilesExchangeableItemXConfig
{
    private ReferenceFilesExchangeableItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "referenceFilesItem", ReferenceFilesExchangeableItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "files", ReferenceFilesExchangeableItem.class, "_fileList" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
