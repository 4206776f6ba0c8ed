/*
 * Placeable for an arbitrary type string, as created by UniversalPlaceableType. Each public
 * constructor forwards unchanged to the matching TypedPlaceable constructor, so this class adds no
 * state or behavior of its own.
 */
package org.brarimex.foundation3.placeables;

public class UniversalPlaceable extends TypedPlaceable {

    public UniversalPlaceable(PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent content,
            PlaceableTypeHolder type, String index) {
        super(closingType, content, type, index);
    }

    public UniversalPlaceable(PlaceableClosingType closingType, PlaceableTypeHolder type, String index) {
        super(closingType, type, index);
    }

    public UniversalPlaceable(PlaceableClosingType closingType, String text, PlaceableTypeHolder type, String index) {
        super(closingType, text, type, index);
    }

}
