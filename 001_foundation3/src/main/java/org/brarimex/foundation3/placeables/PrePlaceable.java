/*
 * Placeable tagged with the type name x-pre, which matches PrePlaceableType.type(). Its three
 * constructors mirror the three PlaceableType factory overloads (index only, built content, raw
 * text), and each hands its arguments to TypedPlaceable.
 */
package org.brarimex.foundation3.placeables;

public class PrePlaceable extends TypedPlaceable
{
    public PrePlaceable( PlaceableClosingType closingType, String id )
    {
        super( closingType, PlaceableTypeHolder.createInstance( "x-pre" ), id ); //$NON-NLS-1$
    }

    public PrePlaceable( PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent placeableContent, String id )
    {
        super( closingType, placeableContent, PlaceableTypeHolder.createInstance( "x-pre" ), id ); //$NON-NLS-1$
    }

    public PrePlaceable( PlaceableClosingType closingType, String placeableText, String id )
    {
        super( closingType, placeableText, PlaceableTypeHolder.createInstance( "x-pre" ), id ); //$NON-NLS-1$
    }
}
