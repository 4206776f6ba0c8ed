/*
 * Registers the XML names for the machine translation item and its one nested description. The
 * writer and reader that share this XConfig then name these classes and fields alike. Every
 * description field given a name is also marked as an attribute, so the description is written as
 * a single element with all of its settings in attributes.
 */
package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.MtDescription;
import org.brarimex.foundation3.exchangeproject.items.MtExchangeableItem;

/**
 * Configures the XStream mapping of the machine translation item and its description.
 */
public class MtExchangeableItemXConfig
{
    private MtExchangeableItemXConfig()
    {
        // static use only
    }

    /**
     * It calls only methods of the given xconfig and keeps no state of its own, so all of its
     * effect lives in the xconfig passed in.
     */
    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "mtItem", MtExchangeableItem.class ); //$NON-NLS-1$
        // The item's field element uses mtDescription, the same name the next line gives to the
        // description class.
        xconfig.aliasField( "mtDescription", MtExchangeableItem.class, "_mtDescription" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.alias( "mtDescription", MtDescription.class ); //$NON-NLS-1$
        xconfig.aliasField( "alwaysPerformMt", MtDescription.class, "_alwaysPerformMt" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "apiKeyGoogle", MtDescription.class, "_apiKeyGoogle" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "enabledGoogle", MtDescription.class, "_enabledGoogle" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "enabledInTranslateAllActions", MtDescription.class, "_enabledInTranslateAllActions" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "enabledMicrosoft", MtDescription.class, "_enabledMicrosoft" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "enabledWorldLingo", MtDescription.class, "_enabledWorldLingo" ); //$NON-NLS-1$ //$NON-NLS-2$
        // The three primary flags drop the is prefix of their fields: _isGooglePrimary is written
        // as googlePrimary, and the next two lines follow the same pattern.
        xconfig.aliasField( "googlePrimary", MtDescription.class, "_isGooglePrimary" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "microsoftPrimary", MtDescription.class, "_isMicrosoftPrimary" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "worldLingoPrimary", MtDescription.class, "_isWorldLingoPrimary" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "msClientID", MtDescription.class, "_msClientID" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "msClientSecret", MtDescription.class, "_msClientSecret" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "removeMtScore", MtDescription.class, "_removeMtScore" ); //$NON-NLS-1$ //$NON-NLS-2$
        // Each of the twelve fields aliased above is marked as an attribute from here on. A field
        // left off this list would be written as a child element under its alias.
        xconfig.useAttributeFor( MtDescription.class, "_alwaysPerformMt" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_apiKeyGoogle" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_enabledGoogle" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_enabledInTranslateAllActions" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_enabledMicrosoft" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_enabledWorldLingo" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_isGooglePrimary" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_isMicrosoftPrimary" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_isWorldLingoPrimary" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_msClientID" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_msClientSecret" ); //$NON-NLS-1$
        xconfig.useAttributeFor( MtDescription.class, "_removeMtScore" ); //$NON-NLS-1$
    }
}
