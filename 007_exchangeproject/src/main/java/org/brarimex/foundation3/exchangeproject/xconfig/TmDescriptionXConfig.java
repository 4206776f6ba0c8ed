/*
 * Registers the XML names for one TM description, which the TM item holds in a list. Seven scalar
 * settings, among them the name, the type, the URL and the connection flag, become attributes.
 * Both languages and the TM directory are nested elements.
 */
package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.TmDescription;

/**
 * Configures the XStream mapping of a TM.
 */
public class TmDescriptionXConfig
{
    private TmDescriptionXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "tmDescription", TmDescription.class ); //$NON-NLS-1$
        xconfig.aliasField( "encryptedConnection", TmDescription.class, "_encryptedConnection" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "obfuscateUrl", TmDescription.class, "_obfuscateUrl" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "primary", TmDescription.class, "_primary" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "readOnly", TmDescription.class, "_readOnly" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "sourceLanguage", TmDescription.class, "_sourceLanguage" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "targetLanguage", TmDescription.class, "_targetLanguage" ); //$NON-NLS-1$ //$NON-NLS-2$
        // The directory is a storable file. In the project test it points at a whole folder, which
        // the writer stores as the entry tm/de-DE/data.bin.
        xconfig.aliasField( "tmDirectory", TmDescription.class, "_tmDirectory" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "tmName", TmDescription.class, "_tmName" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "tmType", TmDescription.class, "_tmType" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "url", TmDescription.class, "_url" ); //$NON-NLS-1$ //$NON-NLS-2$
        // Only these seven fields become attributes; the languages and tmDirectory are left as
        // elements.
        xconfig.useAttributeFor( TmDescription.class, "_encryptedConnection" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TmDescription.class, "_obfuscateUrl" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TmDescription.class, "_primary" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TmDescription.class, "_readOnly" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TmDescription.class, "_tmName" ); //$NON-NLS-1$
        // The type is an attribute here, unlike the terminology type, which stays a child element.
        xconfig.useAttributeFor( TmDescription.class, "_tmType" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TmDescription.class, "_url" ); //$NON-NLS-1$
    }
}
