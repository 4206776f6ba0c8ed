/*
 * A TypedPlaceable subclass for break-like placeables. Its package-private constructors are called
 * from BreakPlaceableType, which passes the closing type, the optional content or text, the type
 * holder and the index unchanged to the superclass.
 */
package org.brarimex.foundation3.placeables;

public class BreakPlaceable extends TypedPlaceable {

	BreakPlaceable(PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent placeableSource,
			PlaceableTypeHolder type, String index) {
		super(closingType, placeableSource, type, index);
	}

	BreakPlaceable(PlaceableClosingType closingType, PlaceableTypeHolder type, String index) {
		super(closingType, type, index);
	}

	BreakPlaceable(PlaceableClosingType closingType, String text, PlaceableTypeHolder type, String index) {
		super(closingType, text, type, index);
	}

}
