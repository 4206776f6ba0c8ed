package org.brarimex.foundation3.exchangeproject.items;

/**
 * Marker interface to actually denote an exchangeable item
 */
public interface ExchangeableItem
{
}
