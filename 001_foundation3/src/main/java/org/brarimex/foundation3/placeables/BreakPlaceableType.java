/*
 * Maps each break kind to the type string used to write it, and builds BreakPlaceable instances
 * that carry that string. The three createPlaceable overloads differ only in what they pass on:
 * parsed content, plain text, or nothing beyond the closing type and index. Each overload first
 * runs PlaceableUtils.checkStandaloneClosingType and then switches on the constant. type() returns
 * the same string that each overload wraps in PlaceableTypeHolder, so all four switches must be
 * changed together when a constant is added or its string changes.
 */
package org.brarimex.foundation3.placeables;

/**
 * Most of these strings match constants in DefaultPlaceableTypes. x-paragraphBreak and
 * x-columnBreak are not in that class's set, but its isValidType still accepts them through the x-
 * prefix.
 */
public enum BreakPlaceableType implements PlaceableType {
	LINE_BREAK, LINE_FEED, NON_BREAKING_HYPHEN, OPTIONAL_HYPHEN, PAGE_BREAK, PARAGRAPH_BREAK, SECTION_BREAK, TAB,
	COLUMN_BREAK, NON_BREAKING_SPACE;

	/**
	 * Builds a placeable that keeps parsed content. For example, LINE_BREAK with index "3" gives a
	 * BreakPlaceable of type "lb" and index "3", holding the given content.
	 */
	@Override
	public TypedPlaceable createPlaceable(PlaceableClosingType closingType,
			PlaceableContentBuilder.PlaceableContent placeableSource, final String index) {
		// The closing-type check runs before the switch, so a closing type it rejects stops
		// creation for every constant in the same way.
		PlaceableUtils.checkStandaloneClosingType(closingType);
		switch (this) {
		case LINE_BREAK:
			return new BreakPlaceable(closingType, placeableSource, PlaceableTypeHolder.createInstance("lb"), index);
		case PAGE_BREAK:
			return new BreakPlaceable(closingType, placeableSource, PlaceableTypeHolder.createInstance("pb"), index);
		case TAB:
			return new BreakPlaceable(closingType, placeableSource, PlaceableTypeHolder.createInstance("x-tab"), index);
		case SECTION_BREAK:
			return new BreakPlaceable(closingType, placeableSource, PlaceableTypeHolder.createInstance("x-section"),
					index);
		case NON_BREAKING_HYPHEN:
			return new BreakPlaceable(closingType, placeableSource,
					PlaceableTypeHolder.createInstance("x-non-break-hyphen"), index);
		case OPTIONAL_HYPHEN:
			return new BreakPlaceable(closingType, placeableSource,
					PlaceableTypeHolder.createInstance("x-optional-hyphen"), index);
		case LINE_FEED:
			return new BreakPlaceable(closingType, placeableSource, PlaceableTypeHolder.createInstance("x-linefeed"),
					index);
		case PARAGRAPH_BREAK:
			return new BreakPlaceable(closingType, placeableSource,
					PlaceableTypeHolder.createInstance("x-paragraphBreak"), index);
		case COLUMN_BREAK:
			return new BreakPlaceable(closingType, placeableSource,
					PlaceableTypeHolder.createInstance("x-columnBreak"), index);
		case NON_BREAKING_SPACE:
			return new BreakPlaceable(closingType, placeableSource,
					PlaceableTypeHolder.createInstance("x-non-breaking-space"), index);
		}
		// Reached only when a constant has no case above; every current constant has one, so this
		// overload returns a placeable for each of them.
		return null;
	}

	/**
	 * Overload for a placeable with neither content nor text; only the closing type, the type
	 * string and the index are passed on.
	 */
	@Override
	public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String index) {
		PlaceableUtils.checkStandaloneClosingType(closingType);
		switch (this) {
		case LINE_BREAK:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("lb"), index);
		case PAGE_BREAK:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("pb"), index);
		case TAB:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("x-tab"), index);
		case SECTION_BREAK:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("x-section"), index);
		case NON_BREAKING_HYPHEN:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("x-non-break-hyphen"), index);
		case OPTIONAL_HYPHEN:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("x-optional-hyphen"), index);
		case LINE_FEED:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("x-linefeed"), index);
		case PARAGRAPH_BREAK:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("x-paragraphBreak"), index);
		case COLUMN_BREAK:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("x-columnBreak"), index);
		case NON_BREAKING_SPACE:
			return new BreakPlaceable(closingType, PlaceableTypeHolder.createInstance("x-non-breaking-space"), index);
		}
		return null;
	}

	/**
	 * Overload that stores a plain text string instead of parsed content; the text goes to the
	 * constructor as given.
	 */
	@Override
	public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String text, final String index) {
		PlaceableUtils.checkStandaloneClosingType(closingType);
		switch (this) {
		case LINE_BREAK:
			return new BreakPlaceable(closingType, text, PlaceableTypeHolder.createInstance("lb"), index);
		case PAGE_BREAK:
			return new BreakPlaceable(closingType, text, PlaceableTypeHolder.createInstance("pb"), index);
		case TAB:
			return new BreakPlaceable(closingType, text, PlaceableTypeHolder.createInstance("x-tab"), index);
		case SECTION_BREAK:
			return new BreakPlaceable(closingType, text, PlaceableTypeHolder.createInstance("x-section"),
					index);
		case NON_BREAKING_HYPHEN:
			return new BreakPlaceable(closingType, text,
					PlaceableTypeHolder.createInstance("x-non-break-hyphen"), index);
		case OPTIONAL_HYPHEN:
			return new BreakPlaceable(closingType, text,
					PlaceableTypeHolder.createInstance("x-optional-hyphen"), index);
		case LINE_FEED:
			return new BreakPlaceable(closingType, text, PlaceableTypeHolder.createInstance("x-linefeed"),
					index);
		case PARAGRAPH_BREAK:
			return new BreakPlaceable(closingType, text,
					PlaceableTypeHolder.createInstance("x-paragraphBreak"), index);
		case COLUMN_BREAK:
			return new BreakPlaceable(closingType, text,
					PlaceableTypeHolder.createInstance("x-columnBreak"), index);
		case NON_BREAKING_SPACE:
			return new BreakPlaceable(closingType, text,
					PlaceableTypeHolder.createInstance("x-non-breaking-space"), index);
		}
		return null;
	}

	/**
	 * Returns the bare type string without building a placeable. For TAB it gives "x-tab", the
	 * same value the TAB branches above wrap in PlaceableTypeHolder.
	 */
	@Override
	public String type() {
		switch (this) {
		case LINE_BREAK:
			return "lb";
		case PAGE_BREAK:
			return "pb";
		case TAB:
			return "x-tab";
		case SECTION_BREAK:
			return "x-section";
		case NON_BREAKING_HYPHEN:
			return "x-non-break-hyphen";
		case OPTIONAL_HYPHEN:
			return "x-optional-hyphen";
		case LINE_FEED:
			return "x-linefeed";
		case PARAGRAPH_BREAK:
			return "x-paragraphBreak";
		case COLUMN_BREAK:
			return "x-columnBreak";
		case NON_BREAKING_SPACE:
			return "x-non-breaking-space";
		}
		return null;
	}

}
