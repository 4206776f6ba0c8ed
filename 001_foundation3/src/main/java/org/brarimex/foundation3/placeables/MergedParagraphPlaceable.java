/*
 * TypedPlaceable whose type holder comes from the caller instead of being fixed here.
 */
package org.brarimex.foundation3.placeables;

public class MergedParagraphPlaceable extends TypedPlaceable
{
    public MergedParagraphPlaceable( PlaceableClosingType closingType,
            PlaceableTypeHolder type, String id )
    {
        super( closingType, type, id );
    }
}
