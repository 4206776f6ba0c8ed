package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.SourceFilesExchangeableItem;

/**
 * Configures the XStream mapping of the source files item.
 */
public class SourceFilesExchangeableItemXConfig
{
    private SourceFilesExchangeableItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "sourceFilesItem", SourceFilesExchangeableItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "files", SourceFilesExchangeableItem.class, "_fileList" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
