/*
 * Factory for link placeables. Each createPlaceable overload calls the HyperlinkPlaceable
 * constructor with the same arguments and does no check of closingType or text. type() returns
 * link, the same name the created placeables are tagged with, so the two strings must change
 * together.
 */
package org.brarimex.foundation3.placeables;

public class HyperlinkPlaceableType implements PlaceableType
{
    public static HyperlinkPlaceableType createInstance( )
    {
        return new HyperlinkPlaceableType( );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType, String id )
    {
        return new HyperlinkPlaceable( closingType, id );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            PlaceableContentBuilder.PlaceableContent placeableContent, String id )
    {
        return new HyperlinkPlaceable( closingType, placeableContent, id );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType, String placeableText, String id )
    {
        return new HyperlinkPlaceable( closingType, placeableText, id );
    }

    @Override
    public String type( )
    {
        return "link"; //$NON-NLS-1$
    }
}
