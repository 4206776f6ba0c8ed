/*
 * Factory contract for one placeable type. Three createPlaceable overloads build a TypedPlaceable
 * from an index alone, from built content or from raw text, and type() names the type.
 */
package org.brarimex.foundation3.placeables;

public interface PlaceableType
{
    TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            String index );

    TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            PlaceableContentBuilder.PlaceableContent placeableContent, String index );

    TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            String placeableText, String index );

    String type( );
}
