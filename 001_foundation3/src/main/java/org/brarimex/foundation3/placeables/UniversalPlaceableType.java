/*
 * Placeable type for any type string given at creation. Each factory wraps that string in a new
 * PlaceableTypeHolder and builds a UniversalPlaceable with no content, with given content, or from
 * given text.
 */
package org.brarimex.foundation3.placeables;

public class UniversalPlaceableType implements PlaceableType {

    /**
     * The only way to get an instance, since the constructor is private; every call makes a new
     * object, even for the same string.
     */
    public static UniversalPlaceableType createInstance(String type) {
        return new UniversalPlaceableType(type);
    }

    private String _type;

    private UniversalPlaceableType(String type) {
        _type = type;
    }

    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType,
            PlaceableContentBuilder.PlaceableContent placeableContent, String index) {
        return new UniversalPlaceable(closingType, placeableContent, PlaceableTypeHolder.createInstance(type()),
                index);
    }

    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String index) {
        return new UniversalPlaceable(closingType, PlaceableTypeHolder.createInstance(type()), index);
    }

    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String text, String index) {
        return new UniversalPlaceable(closingType, text, PlaceableTypeHolder.createInstance(type()), index);
    }

    @Override
    public String type() {
        return _type;
    }
}
