package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.XliffFileDescription;

/**
 * Configures the XStream mapping of an XLIFF file.
 */
public class XliffFilesDescriptionXConfig
{
    private XliffFilesDescriptionXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "xliffFile", XliffFileDescription.class ); //$NON-NLS-1$
        xconfig.aliasField( "sourceFileId", XliffFileDescription.class, "_sourceFileId" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "file", XliffFileDescription.class, "_xliffFile" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.useAttributeFor( XliffFileDescription.class, "_sourceFileId" ); //$NON-NLS-1$
    }
}
