package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.XliffFilesExchangeableItem;

/**
 * Configures the XStream mapping of the XLIFF files item.
 */
public class XliffFilesExchangeableItemXConfig
{
    private XliffFilesExchangeableItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "xliffFilesItem", XliffFilesExchangeableItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "files", XliffFilesExchangeableItem.class, "_xliffFileList" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
