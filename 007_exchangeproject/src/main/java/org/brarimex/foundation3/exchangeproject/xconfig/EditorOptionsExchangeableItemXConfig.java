/*
 * Registers how the editor options item maps to XML: the element name editorOptions, an XML name
 * for each of its nine private fields, and all nine of those fields as attributes of that element.
 */
package org.brarimex.foundation3.exchangeproject.xconfig;

import org.brarimex.foundation3.exchangeproject.XConfig;
import org.brarimex.foundation3.exchangeproject.items.EditorOptionsExchangeableItem;

/**
 * Configures the XStream mapping of the editor options.
 */
public class EditorOptionsExchangeableItemXConfig
{
    private EditorOptionsExchangeableItemXConfig()
    {
        // static use only
    }

    /**
     * Every field gets both an aliasField line and a useAttributeFor line, and a field added to
     * EditorOptionsExchangeableItem needs both to be written the same way.
     */
    public static void configure( XConfig xconfig )
    {
        xconfig.alias( "editorOptions", EditorOptionsExchangeableItem.class ); //$NON-NLS-1$
        xconfig.aliasField( "disableFilePreview", EditorOptionsExchangeableItem.class, "_disableFilePreview" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "disableLockSegment", EditorOptionsExchangeableItem.class, "_disableLockSegment" ); //$NON-NLS-1$ //$NON-NLS-2$
        // The spelling disableMachineTransation is kept in both the XML name and the field name
        // string; changing the first alters the written name, and changing the second stops the
        // string from matching the field.
        xconfig.aliasField( "disableMachineTransation", EditorOptionsExchangeableItem.class, "_disableMachineTransation" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "disableTranslationPreview", EditorOptionsExchangeableItem.class, "_disableTranslationPreview" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "enableQueryManagement", EditorOptionsExchangeableItem.class, "_enableQueryManagement" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "hideMtScore", EditorOptionsExchangeableItem.class, "_hideMtScore" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "hideSegmentHistory", EditorOptionsExchangeableItem.class, "_hideSegmentHistory" ); //$NON-NLS-1$ //$NON-NLS-2$
        xconfig.aliasField( "hideTranslationNotes", EditorOptionsExchangeableItem.class, "_hideTranslationNotes" ); //$NON-NLS-1$ //$NON-NLS-2$
        // nextGenConfigId is the only field here not named as a disable, enable or hide switch,
        // yet it is mapped as an attribute like the rest.
        xconfig.aliasField( "nextGenConfigId", EditorOptionsExchangeableItem.class, "_nextGenConfigId" ); //$NON-NLS-1$ //$NON-NLS-2$
        // These strings are the Java field names with the underscore, not the aliases, and must
        // stay in step with the aliasField lines above.
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_disableFilePreview" ); //$NON-NLS-1$
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_disableLockSegment" ); //$NON-NLS-1$
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_disableMachineTransation" ); //$NON-NLS-1$
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_disableTranslationPreview" ); //$NON-NLS-1$
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_enableQueryManagement" ); //$NON-NLS-1$
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_hideMtScore" ); //$NON-NLS-1$
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_hideSegmentHistory" ); //$NON-NLS-1$
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_hideTranslationNotes" ); //$NON-NLS-1$
        xconfig.useAttributeFor( EditorOptionsExchangeableItem.class, "_nextGenConfigId" ); //$NON-NLS-1$
    }
}
