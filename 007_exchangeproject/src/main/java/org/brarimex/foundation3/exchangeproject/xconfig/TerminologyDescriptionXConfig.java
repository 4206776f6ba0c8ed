/*
 * Registers the XML names for one terminology description, which the terminology item holds in a
 * list. Eight scalar settings are written as attributes, among them the name, the URL and the
 * username and password. The storage directory, both languages and the terminology type stay
 * nested elements.
 */
package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.TerminologyDescription;

/**
 * Configures the XStream mapping of a terminology.
 */
public class TerminologyDescriptionXConfig
{
    private TerminologyDescriptionXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "terminologyDescription", TerminologyDescription.class ); //$NON-NLS-1$
        // The storable field gets the plain name directory, whereas the TM description names its
        // matching field tmDirectory.
        xconfig.aliasField( "directory", TerminologyDescription.class, "_directory" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "obfuscateUrl", TerminologyDescription.class, "_obfuscateUrl" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "password", TerminologyDescription.class, "_password" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "primary", TerminologyDescription.class, "_primary" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "projectShortCode", TerminologyDescription.class, "_projectShortCode" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "readOnly", TerminologyDescription.class, "_readOnly" ); //$NON-NLS-1$ //$NON-NLS-2$
        // Neither language has a useAttributeFor call below, so both are written as nested
        // elements holding Locale values.
        xconfig.aliasField( "sourceLanguage", TerminologyDescription.class, "_sourceLanguage" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "targetLanguage", TerminologyDescription.class, "_targetLanguage" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "terminologyName", TerminologyDescription.class, "_terminologyName" ); //$NON-NLS-1$ //$NON-NLS-2$
        // The terminology type is not marked as an attribute and stays a child element, unlike the
        // TM description, whose type is an attribute.
        xconfig.aliasField( "terminologyType", TerminologyDescription.class, "_terminologyType" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "url", TerminologyDescription.class, "_url" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "username", TerminologyDescription.class, "_username" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.useAttributeFor( TerminologyDescription.class, "_obfuscateUrl" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TerminologyDescription.class, "_password" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TerminologyDescription.class, "_primary" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TerminologyDescription.class, "_projectShortCode" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TerminologyDescription.class, "_readOnly" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TerminologyDescription.class, "_terminologyName" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TerminologyDescription.class, "_url" ); //$NON-NLS-1$
        xconfig.useAttributeFor( TerminologyDescription.class, "_username" ); //$NON-NLS-1$
    }
}
