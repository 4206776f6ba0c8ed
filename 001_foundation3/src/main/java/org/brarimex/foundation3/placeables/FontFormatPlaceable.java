/*
 * A TypedPlaceable whose type is always "x-fontFormat". It carries a FontFormatInfo that is set
 * after construction, so getFontFormatInfo returns null until setFontFormatInfo is called.
 */
package org.brarimex.foundation3.placeables;

public class FontFormatPlaceable extends TypedPlaceable {

	private FontFormatInfo _fontFormatInfo;

	public FontFormatPlaceable(PlaceableClosingType closingType, String text, String index) {
		super(closingType, text, PlaceableTypeHolder.createInstance("x-fontFormat"), index);
	}

	public FontFormatInfo getFontFormatInfo() {
		return _fontFormatInfo;
	}

	public void setFontFormatInfo(final FontFormatInfo fontFormatInfo) {
		_fontFormatInfo = fontFormatInfo;
	}
}
