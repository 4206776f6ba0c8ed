/*
 * Registers how a blacklist description maps to XML: its element name, an XML name for each of its
 * eight private fields, and which five of those fields are written as attributes of the element.
 */
package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.BlacklistDescription;

/**
 * Configures the XStream mapping of a blacklist.
 */
public class BlacklistDescriptionXConfig
{
    private BlacklistDescriptionXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "blacklistDescription", BlacklistDescription.class ); //$NON-NLS-1$
        // Each aliasField pairs the XML name with the exact private field name, so renaming a
        // field in BlacklistDescription means changing the matching string here too.
        xconfig.aliasField( "blacklistName", BlacklistDescription.class, "_blacklistName" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "blacklistType", BlacklistDescription.class, "_blacklistType" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "directory", BlacklistDescription.class, "_directory" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "obfuscateUrl", BlacklistDescription.class, "_obfuscateUrl" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "primary", BlacklistDescription.class, "_primary" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "readOnly", BlacklistDescription.class, "_readOnly" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "targetLanguage", BlacklistDescription.class, "_targetLanguage" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "url", BlacklistDescription.class, "_url" ); //$NON-NLS-1$ //$NON-NLS-2$
        // useAttributeFor takes the Java field name, underscore included, not the XML alias;
        // blacklistType, directory and targetLanguage get no attribute mapping here.
        xconfig.useAttributeFor( BlacklistDescription.class, "_blacklistName" ); //$NON-NLS-1$
        xconfig.useAttributeFor( BlacklistDescription.class, "_obfuscateUrl" ); //$NON-NLS-1$
        xconfig.useAttributeFor( BlacklistDescription.class, "_primary" ); //$NON-NLS-1$
        xconfig.useAttributeFor( BlacklistDescription.class, "_readOnly" ); //$NON-NLS-1$
        xconfig.useAttributeFor( BlacklistDescription.class, "_url" ); //$NON-NLS-1$
    }
}
