/*
 * Factory for x-paragraph placeables that supports only the index-based overload; the content and
 * text overloads throw UnsupportedOperationException unconditionally.
 */
package org.brarimex.foundation3.placeables;

public class MergedParagraphPlaceableType implements PlaceableType
{
    public static MergedParagraphPlaceableType createInstance( )
    {
        return new MergedParagraphPlaceableType( );
    }

    @Override
    public TypedPlaceable createPlaceable(
            PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent placeableContent,
            String id )
    {
        throw new UnsupportedOperationException( );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            String id )
    {
        // Rejects OPEN and CLOSE with a RuntimeException, so every placeable created here is
        // STANDALONE.
        PlaceableUtils.checkStandaloneClosingType( closingType );

        // The type name passed here must match the string that type() returns.
        return new MergedParagraphPlaceable( closingType,
                PlaceableTypeHolder.createInstance( "x-paragraph" ), //$NON-NLS-1$
                id );
    }

    @Override
    public TypedPlaceable createPlaceable( PlaceableClosingType closingType,
            String placeableText, String id )
    {
        throw new UnsupportedOperationException( );
    }

    @Override
    public String type( )
    {
        return "x-paragraph"; //$NON-NLS-1$
    }
}
