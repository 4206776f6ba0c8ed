package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.MiscItem;

/**
 * Configures the XStream mapping of the miscellaneous item.
 */
public class MiscItemXConfig
{
    private MiscItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "miscItem", MiscItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "modificationDate", MiscItem.class, "_modificationDate" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "properties", MiscItem.class, "_properties" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "toolName", MiscItem.class, "_toolName" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "toolVersion", MiscItem.class, "_toolVersion" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.useAttributeFor( MiscItem.class, "_modificationDate" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MiscItem.class, "_toolName" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MiscItem.class, "_toolVersion" ); //$NON-NLS-1$
    }
}
