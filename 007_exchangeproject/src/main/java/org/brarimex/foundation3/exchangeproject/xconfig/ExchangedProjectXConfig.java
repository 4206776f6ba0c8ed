package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.ExchangedProject;
import org.brarimex.foundation3.exchangeproject.XConfig;

/**
 * Configures the XStream mapping of the exchanged project.
 */
public class ExchangedProjectXConfig
{
    private ExchangedProjectXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "exchangedProject", ExchangedProject.class ); //$NON-NLS-1$
        // names the locale keys of the target language map
        xconfig.alias( "locale", Locale.class ); //$NON-NLS-1$
        xconfig.aliasField( "blProjects", ExchangedProject.class, "_blProjectMap" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "creationLibraryVersion", ExchangedProject.class, "_creationLibraryVersion" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "editorOptions", ExchangedProject.class, "_editorOptions" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "externalItems", ExchangedProject.class, "_externalItemContainer" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "miscItem", ExchangedProject.class, "_miscItem" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "mt", ExchangedProject.class, "_mt" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "projectName", ExchangedProject.class, "_projectName" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "referenceFiles", ExchangedProject.class, "_referenceFiles" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "sourceFiles", ExchangedProject.class, "_sourceFiles" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "sourceLanguage", ExchangedProject.class, "_sourceLanguage" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.useAttributeFor( ExchangedProject.class, "_creationLibraryVersion" ); //$NON-NLS-1$
        xconfig.useAttributeFor( ExchangedProject.class, "_projectName" ); //$NON-NLS-1$
    }
}
