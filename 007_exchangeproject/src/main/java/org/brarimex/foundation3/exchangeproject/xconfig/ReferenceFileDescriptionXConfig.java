/*
 * Names the reference file description in XML. The access flag, the file name and the URL become
 * attributes, while the location and the storable file stay nested elements under their aliases.
 */
package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFileDescription;

/**
 * Configures the XStream mapping of a reference file.
 */
public class ReferenceFileDescriptionXConfig
{
    private ReferenceFileDescriptionXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "referenceFile", ReferenceFileDescription.class ); //$NON-NLS-1$
        xconfig.aliasField( "accessibleByUser", ReferenceFileDescription.class, "_accessibleByUser" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "fileName", ReferenceFileDescription.class, "_fileName" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "fileUrl", ReferenceFileDescription.class, "_fileUrl" ); //$NON-NLS-1$ //$NON-NLS-2$
        // Location has no useAttributeFor call, so its enum value is written as element text. That
        // is the form the project test rewrites when it swaps >LOCAL< for an unknown value.
        xconfig.aliasField( "location", ReferenceFileDescription.class, "_location" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "storable", ReferenceFileDescription.class, "_storable" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.useAttributeFor( ReferenceFileDescription.class, "_accessibleByUser" ); //$NON-NLS-1$
        xconfig.useAttributeFor( ReferenceFileDescription.class, "_fileName" ); //$NON-NLS-1$
        xconfig.useAttributeFor( ReferenceFileDescription.class, "_fileUrl" ); //$NON-NLS-1$
    }
}
