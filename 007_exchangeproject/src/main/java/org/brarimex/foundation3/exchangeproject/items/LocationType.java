package org.brarimex.foundation3.exchangeproject.items;

/**
 * Type of storage location
 */
public enum LocationType
{
    /**
     * Only these two storage locations exist.
     */
    LOCAL, REMOTE
}
