/*
 * Placeable tagged with the type name link, which matches HyperlinkPlaceableType.type(). Its three
 * constructors mirror the three PlaceableType factory overloads (index only, built content, raw
 * text), and each hands its arguments to TypedPlaceable.
 */
package org.brarimex.foundation3.placeables;

public class HyperlinkPlaceable extends TypedPlaceable
{
    public HyperlinkPlaceable( PlaceableClosingType closingType, String id )
    {
        super( closingType, PlaceableTypeHolder.createInstance( "link" ), //$NON-NLS-1$
                id );
    }

    public HyperlinkPlaceable( PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent placeableContent, String id )
    {
        super( closingType, placeableContent,
                PlaceableTypeHolder.createInstance( "link" ), id ); //$NON-NLS-1$
    }

    public HyperlinkPlaceable( PlaceableClosingType closingType, String placeableText, String id )
    {
        super( closingType, placeableText,
                PlaceableTypeHolder.createInstance( "link" ), id ); //$NON-NLS-1$
    }
}
