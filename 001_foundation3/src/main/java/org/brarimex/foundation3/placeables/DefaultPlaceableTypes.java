/*
 * Holds the placeable type strings and decides which are kept as they are and which get an "x-"
 * prefix. isValidType accepts any string starting with "x-" or any member of the set.
 * normalizeType prefixes everything else, so "bold" stays "bold" and "caps" becomes "x-caps".
 * normalizeTypeForTagType is stricter: for PH and X tags only image, lb and pb stay bare, and for
 * any other tag name only bold, italic, link and underlined do.
 */
package org.brarimex.foundation3.placeables;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class DefaultPlaceableTypes {

	/**
	 * Entries starting with x- already pass the prefix test, so this set only matters for its bare
	 * names: bold, link, image, italic, underlined, lb and pb.
	 */
	private static final Set<String> DEFAULT_PLACEABLE_TYPES = new HashSet<>();

	public static final String IMAGE = "image";
	public static final String LINE_BREAK = "lb";
	public static final String PAGE_BREAK = "pb";

	/**
	 * Bare names that stay unprefixed for PH and X tags in normalizeTypeForTagType.
	 */
	private final static String[] ALLOWED_PH_X_TYPES = { IMAGE, LINE_BREAK, PAGE_BREAK };

	public static final String BOLD_TYPE = "bold";
	public static final String ITALIC = "italic";
	public static final String HYPERLINK_TYPE = "link";
	public static final String UNDERLINED = "underlined";

	/**
	 * Bare names that stay unprefixed for every tag name other than PH and X.
	 */
	private final static String[] ALLOWED_BPT_TYPES = { BOLD_TYPE, ITALIC, HYPERLINK_TYPE, UNDERLINED };

	public static final String STRIKE_THROUGH = "x-strike-through";
	public static final String ALL_CAPS = "x-all-caps";
	public static final String SHADOW = "x-shadow";
	public static final String DOUBLE_STRIKE_THROUGH = "x-double-strike";
	public static final String SMALL_CAPS = "x-small-caps";
	public static final String OUTLINE = "x-outline";
	public static final String EMBOSS = "x-emboss";
	public static final String ENGRAVE = "x-engrave";
	public static final String SUBSCRIPT = "x-sub";
	public static final String SUPERSCRIPT = "x-sup";
	public static final String FONT_FORMAT = "x-fontFormat";

	public static final String COLUMN_BREAK = "x-columnBreak";
	public static final String LINE_FEED = "x-linefeed";
	public static final String SECTION_BREAK = "x-section";
	public static final String TAB = "x-tab";
	public static final String OPTIONAL_HYPHEN = "x-optional-hyphen";
	public static final String NON_BREAKING_HYPHEN = "x-non-break-hyphen";

	public static final String PRE = "x-pre";
	public static final String UNKNOWN = "x-unknown";

	public static final String PARAGRAPH_BREAK = "x-paragraphBreak";
	public static final String MERGED_PARAGRAPH = "x-paragraph";

	public static final String NON_BREAKING_SPACE = "x-non-breaking-space";

	static {
		DEFAULT_PLACEABLE_TYPES.add(BOLD_TYPE);
		DEFAULT_PLACEABLE_TYPES.add(HYPERLINK_TYPE);
		DEFAULT_PLACEABLE_TYPES.add(IMAGE);
		DEFAULT_PLACEABLE_TYPES.add(ITALIC);
		DEFAULT_PLACEABLE_TYPES.add(STRIKE_THROUGH);
		DEFAULT_PLACEABLE_TYPES.add(ALL_CAPS);
		DEFAULT_PLACEABLE_TYPES.add(SHADOW);
		DEFAULT_PLACEABLE_TYPES.add(DOUBLE_STRIKE_THROUGH);
		DEFAULT_PLACEABLE_TYPES.add(SMALL_CAPS);
		DEFAULT_PLACEABLE_TYPES.add(OUTLINE);
		DEFAULT_PLACEABLE_TYPES.add(EMBOSS);
		DEFAULT_PLACEABLE_TYPES.add(ENGRAVE);
		DEFAULT_PLACEABLE_TYPES.add(SUBSCRIPT);
		DEFAULT_PLACEABLE_TYPES.add(SUPERSCRIPT);
		DEFAULT_PLACEABLE_TYPES.add(UNDERLINED);
		DEFAULT_PLACEABLE_TYPES.add(LINE_BREAK);
		DEFAULT_PLACEABLE_TYPES.add(PAGE_BREAK);
		DEFAULT_PLACEABLE_TYPES.add(SECTION_BREAK);
		DEFAULT_PLACEABLE_TYPES.add(TAB);
		DEFAULT_PLACEABLE_TYPES.add(OPTIONAL_HYPHEN);
		DEFAULT_PLACEABLE_TYPES.add(NON_BREAKING_HYPHEN);
		DEFAULT_PLACEABLE_TYPES.add(PRE);
		DEFAULT_PLACEABLE_TYPES.add(UNKNOWN);
		DEFAULT_PLACEABLE_TYPES.add(LINE_FEED);
		DEFAULT_PLACEABLE_TYPES.add(MERGED_PARAGRAPH);
		DEFAULT_PLACEABLE_TYPES.add(NON_BREAKING_SPACE);
	}

	public static boolean isValidType(final String type) {
		// A null type throws NullPointerException from startsWith before the set is consulted.
		if (type.startsWith("x-") || DEFAULT_PLACEABLE_TYPES.contains(type)) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	public static String normalizeType(final String type) {
		// Already valid types are returned unchanged, so calling this twice gives the same result
		// as calling it once.
		if (!isValidType(type)) {
			return "x-" + type; //$NON-NLS-1$
		}
		return type;
	}

	public static String normalizeTypeForTagType(final PlaceableTagName tagName, final String type) {
		// PH falls through to X, so both tag names share the same allowed list.
		switch (tagName) {
		case PH:
		case X:
			if (ArrayUtils.contains(ALLOWED_PH_X_TYPES, type)) {
				return type;
			}
			break;
		default:
			if (ArrayUtils.contains(ALLOWED_BPT_TYPES, type)) {
				return type;
			}
			break;
		}
		// Prefixed types pass for every tag name. For example, (PH, "bold") gives "x-bold", and
		// for any tag other than PH or X, "lb" becomes "x-lb", while "x-tab" stays "x-tab".
		if (type.startsWith("x-")) {
			return type;
		}
		return "x-" + type;

	}

}
