/*
 * Contract for registering PlaceableTypeHandler objects and looking one up by type string.
 */
package org.brarimex.foundation3.placeables;

public interface PlaceableManager
{
    void addPlaceableTypeHandler( PlaceableTypeHandler placeableTypeHandler );

    PlaceableTypeHandler getPlaceableTypeHandler( String placeableType );
}
