/*
 * Declares how an owner stores, fetches by class and removes external exchangeable items, keyed by
 * item type.
 */
package org.brarimex.foundation3.exchangeproject;

import org.brarimex.foundation3.exchangeproject.items.ExternalExchangeableItem;

public interface ExternalExchangeableItemContainer
{
	<T extends ExternalExchangeableItem> ExternalExchangeableItem setExternalItem( T item );

	<T extends ExternalExchangeableItem> T getExternalItem( Class< T > itemType )
		throws ExchangeProjectException;

	ExternalExchangeableItem removeExternalItem( Class< ? extends ExternalExchangeableItem > itemType );
}
