/*
 * Factory for x-pre placeables. Each createPlaceable overload calls the PrePlaceable constructor
 * with the same arguments and does no check of closingType or text. type() returns the same x-pre
 * name the placeables are tagged with.
 */
package org.brarimex.foundation3.placeables;

public class PrePlaceableType implements PlaceableType
{
    public static PrePlaceableType createInstance( )
    {
        return new PrePlaceableType( );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType, String id )
    {
        return new PrePlaceable( closingType, id );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            PlaceableContentBuilder.PlaceableContent placeableContent, String id )
    {
        return new PrePlaceable( closingType, placeableContent, id );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType, String placeableText, String id )
    {
        return new PrePlaceable( closingType, placeableText, id );
    }

    @Override
    public String type( )
    {
        return "x-pre"; //$NON-NLS-1$
    }
}
