package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.ExchangedBlProject;
import org.brarimex.foundation3.exchangeproject.XConfig;

/**
 * Configures the XStream mapping of a project of one target language.
 */
public class ExchangedBlProjectXConfig
{
    private ExchangedBlProjectXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "blProject", ExchangedBlProject.class ); //$NON-NLS-1$
        xconfig.aliasField( "blacklist", ExchangedBlProject.class, "_blacklist" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "externalItems", ExchangedBlProject.class, "_externalItemContainer" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "targetLanguage", ExchangedBlProject.class, "_targetLanguage" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "terminology", ExchangedBlProject.class, "_terminology" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "tm", ExchangedBlProject.class, "_tm" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "xliffFiles", ExchangedBlProject.class, "_xliff" ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
