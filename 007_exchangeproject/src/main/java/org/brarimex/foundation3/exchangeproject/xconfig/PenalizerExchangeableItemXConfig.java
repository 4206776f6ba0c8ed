package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;

/**
 * Configures the XStream mapping of penalizer items.
 */
public class PenalizerExchangeableItemXConfig
{
    private PenalizerExchangeableItemXConfig()
    {
        // static use only
    }

    public static void configure( XConfig xconfig )
    {
        // no penalizer item exists in the project, so there is nothing to register
    }
}
