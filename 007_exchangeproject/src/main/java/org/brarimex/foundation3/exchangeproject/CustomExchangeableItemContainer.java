/*
 * Holds named custom items in a hash map, so subclasses can carry extra exchangeable content
 * beyond their fixed fields. Items are added under a non-empty name and looked up by that same
 * name. The list of names is a fresh copy in no set order.
 */
package org.brarimex.foundation3.exchangeproject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.exchangeproject.items.CustomExchangeableItem;

public class CustomExchangeableItemContainer
{
    private Map<String, CustomExchangeableItem> _customExchangableItemMap;

    public CustomExchangeableItemContainer()
    {
        this.setCustomExchangableItemMap( new HashMap<String, CustomExchangeableItem>() );
    }

    /**
     * Adding under an existing name replaces the earlier item. A null or empty name, or a null
     * item, throws instead.
     */
    public void addCustomItem( String itemName, CustomExchangeableItem item ) throws ExchangeProjectException
    {
        if( itemName == null || itemName.isEmpty() || item == null )
        {
            throw new ExchangeProjectException( Messages.getString( "CustomExchangeableItemContainer.0" ) );
        }

        this.getCustomExchangableItemMap().put( itemName, item );
    }

    public List<String> getCustomItemNames()
    {
        return new ArrayList<String>( this.getCustomExchangableItemMap().keySet() );
    }

    /**
     * Returns null for an unknown or null name.
     */
    public CustomExchangeableItem getCustomItem( String itemName )
    {
        return this.getCustomExchangableItemMap().get( itemName );
    }

    /**
     * Protected, so subclasses reach the live map directly and skip the argument checks in
     * addCustomItem.
     */
    protected Map<String, CustomExchangeableItem> getCustomExchangableItemMap()
    {
        return this._customExchangableItemMap;
    }

    private void setCustomExchangableItemMap( Map<String, CustomExchangeableItem> customExchangableItemMap )
    {
        this._customExchangableItemMap = customExchangableItemMap;
    }
}
