package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;

/**
 * Configures the XStream mapping of a stored file.
 */
public class StorableFileXConfig
{
    private StorableFileXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "storableFile", StorableFile.class ); //$NON-NLS-1$
        xconfig.aliasField( "archivePath", StorableFile.class, "_archivePath" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "file", StorableFile.class, "_file" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "recursive", StorableFile.class, "_recursive" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.useAttributeFor( StorableFile.class, "_archivePath" ); //$NON-NLS-1$
        xconfig.useAttributeFor( StorableFile.class, "_recursive" ); //$NON-NLS-1$
    }
}
