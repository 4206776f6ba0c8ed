/*
 * Placeable for a text style. Each package-private constructor forwards unchanged to the matching
 * TypedPlaceable constructor, so instances are made inside this package, for example by
 * StylePlaceableType.
 */
package org.brarimex.foundation3.placeables;

public class StylePlaceable extends TypedPlaceable {

    StylePlaceable(PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent content,
            PlaceableTypeHolder type, String index) {
        super(closingType, content, type, index);
    }

    StylePlaceable(PlaceableClosingType closingType, PlaceableTypeHolder type, String index) {
        super(closingType, type, index);
    }

    StylePlaceable(PlaceableClosingType closingType, String text, PlaceableTypeHolder type, String index) {
        super(closingType, text, type, index);
    }
}
