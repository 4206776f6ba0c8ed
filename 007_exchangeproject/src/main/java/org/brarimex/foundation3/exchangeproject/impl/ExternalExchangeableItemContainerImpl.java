/*
 * Holds at most one external item per concrete class, in a HashMap keyed by the item's runtime
 * class. setExternalItem stores each item under getClass(), so lookup and removal must use that
 * exact class. An item of class FooItem is found with FooItem.class; a superclass or interface key
 * returns null.
 */
package org.brarimex.foundation3.exchangeproject.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.foundation3.exchangeproject.ExchangeProjectException;
import org.brarimex.foundation3.exchangeproject.ExternalExchangeableItemContainer;
import org.brarimex.foundation3.exchangeproject.items.ExternalExchangeableItem;

public class ExternalExchangeableItemContainerImpl
    implements ExternalExchangeableItemContainer
{
    private Map<Class<? extends ExternalExchangeableItem>, ExternalExchangeableItem> _items;
    
    public ExternalExchangeableItemContainerImpl()
    {
        setItems( new HashMap<Class<? extends ExternalExchangeableItem>, ExternalExchangeableItem>() );
    }

    @Override
    public <T extends ExternalExchangeableItem> T getExternalItem( Class<T> itemClass ) throws ExchangeProjectException
    {
        // A missing key yields null. Otherwise the stored object's class must equal itemClass
        // exactly, or an ExchangeProjectException is raised.
        Object item = getItems().get( itemClass );

        if ( item == null )
        {
            return null;
        }
        else if ( item.getClass().equals( itemClass ) )
        {
            T tItem = (T) item; // cast is safe since it is checked with the "if" statement
            return tItem;
        }

        throw new ExchangeProjectException( "Not an instance of a " + itemClass );
    }

    @Override
    public ExternalExchangeableItem removeExternalItem( Class<? extends ExternalExchangeableItem> itemClass )
    {
        return getItems().remove( itemClass );
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ExternalExchangeableItem> ExternalExchangeableItem setExternalItem( T externalItem )
    {
        ExternalExchangeableItem previousItem = null;
        // A null item is ignored and null is returned. Otherwise the item replaces any earlier
        // item of the same class, and that earlier item is returned.
        if ( externalItem != null )
        {
            Class<? extends ExternalExchangeableItem> clazz = (Class<? extends ExternalExchangeableItem>) externalItem.getClass();
            previousItem = getItems().put( clazz, externalItem );
        }
        return previousItem;
    }

    private Map<Class<? extends ExternalExchangeableItem>, ExternalExchangeableItem> getItems()
    {
        return _items;
    }

    private void setItems( Map<Class<? extends ExternalExchangeableItem>, ExternalExchangeableItem> items )
    {
        _items = items;
    }
}
