/*
 * Names the source file description in XML. Its id, name, URL and access flag are written as
 * attributes, and its location and storable file as nested elements.
 */
package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.SourceFileDescription;

/**
 * Configures the XStream mapping of a source file.
 */
public class SourceFileDescriptionXConfig
{
    private SourceFileDescriptionXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "sourceFile", SourceFileDescription.class ); //$NON-NLS-1$
        xconfig.aliasField( "accessibleByUser", SourceFileDescription.class, "_accessibleByUser" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "fileName", SourceFileDescription.class, "_fileName" ); //$NON-NLS-1$ //$NON-NLS-2$
        // Location is kept as an element rather than an attribute, so its enum value appears as
        // text between tags.
        xconfig.aliasField( "location", SourceFileDescription.class, "_location" ); //$NON-NLS-1$ //$NON-NLS-2$
        // An XLIFF file description repeats this id in its own sourceFileId attribute; the project
        // test sets both to s1.
        xconfig.aliasField( "sourceFileId", SourceFileDescription.class, "_sourceFileId" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "sourceFileUrl", SourceFileDescription.class, "_sourceFileUrl" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "storable", SourceFileDescription.class, "_storable" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.useAttributeFor( SourceFileDescription.class, "_accessibleByUser" ); //$NON-NLS-1$
        xconfig.useAttributeFor( SourceFileDescription.class, "_fileName" ); //$NON-NLS-1$
        xconfig.useAttributeFor( SourceFileDescription.class, "_sourceFileId" ); //$NON-NLS-1$
        xconfig.useAttributeFor( SourceFileDescription.class, "_sourceFileUrl" ); //$NON-NLS-1$
    }
}
