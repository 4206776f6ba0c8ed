/*
 * Maps each text style to a type string and creates style placeables tagged with it. All three
 * factory methods and type() switch on the constant and use the same string for each style: bold,
 * italic and underlined have bare names, and the rest carry an x- prefix. Each factory wraps the
 * string in a new PlaceableTypeHolder and calls the StylePlaceable constructor that matches its
 * own arguments, so the placeable starts with no content, with given content, or with given text.
 * Because the strings are repeated in four switches, a new or renamed style has to be changed in
 * all four to stay consistent.
 */
package org.brarimex.foundation3.placeables;

public enum StylePlaceableType implements PlaceableType {
    /**
     * Every constant needs a case in all four switches below; a constant without one falls through
     * to default and gets null from every method.
     */
    BOLD, ITALIC, UNDERLINED, SUPERSCRIPT, SUBSCRIPT, STRIKE_THROUGH, DOUBLE_STRIKE_THROUGH, ALL_CAPS, SMALL_CAPS, SHADOW, OUTLINE, EMBOSS, ENGRAVE;

    /**
     * Creates a style placeable with no text: the TypedPlaceable constructor it reaches builds
     * content from an empty string and adds no text to it.
     */
    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String index) {
        switch (this) {
        case BOLD:
            // A fresh PlaceableTypeHolder is created on every call, built from the same literal
            // that type() returns for this constant.
            return new StylePlaceable(closingType, PlaceableTypeHolder.createInstance("bold"), //$NON-NLS-1$
                    index);
        case ITALIC:
            return new StylePlaceable(closingType, PlaceableTypeHolder.createInstance("italic"), //$NON-NLS-1$
                    index);
        case UNDERLINED:
            return new StylePlaceable(closingType,
                    PlaceableTypeHolder.createInstance("underlined"), index); //$NON-NLS-1$
        case SUPERSCRIPT:
            return new StylePlaceable(closingType,
                    PlaceableTypeHolder.createInstance("x-sup"), index); //$NON-NLS-1$
        case SUBSCRIPT:
            return new StylePlaceable(closingType,
                    PlaceableTypeHolder.createInstance("x-sub"), index); //$NON-NLS-1$
        case STRIKE_THROUGH:
            return new StylePlaceable(closingType,
                    PlaceableTypeHolder.createInstance("x-strike-through"), index); //$NON-NLS-1$
        case DOUBLE_STRIKE_THROUGH:
            return new StylePlaceable(closingType,
                    PlaceableTypeHolder.createInstance("x-double-strike"), index); //$NON-NLS-1$
        case ALL_CAPS:
            return new StylePlaceable(closingType,
                    PlaceableTypeHolder.createInstance("x-all-caps"), index); //$NON-NLS-1$
        case SMALL_CAPS:
            return new StylePlaceable(closingType,
                    PlaceableTypeHolder.createInstance("x-small-caps"), index); //$NON-NLS-1$
        case SHADOW:
            return new StylePlaceable(closingType, PlaceableTypeHolder.createInstance("x-shadow"), //$NON-NLS-1$
                    index);
        case OUTLINE:
            return new StylePlaceable(closingType, PlaceableTypeHolder.createInstance("x-outline"), //$NON-NLS-1$
                    index);
        case EMBOSS:
            return new StylePlaceable(closingType, PlaceableTypeHolder.createInstance("x-emboss"), //$NON-NLS-1$
                    index);
        case ENGRAVE:
            return new StylePlaceable(closingType, PlaceableTypeHolder.createInstance("x-engrave"), //$NON-NLS-1$
                    index);
        // Reached only by a constant that has no case; callers then receive null rather than a
        // placeable or an exception.
        default:
            return null;
        }
    }

    /**
     * The caller's content object is stored as is by TypedPlaceable, so the placeable and the
     * caller share it and later changes through either reference are seen by both.
     */
    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType,
            PlaceableContentBuilder.PlaceableContent placeableContent, String index) {
        // The branches differ only in the type string; content is handled the same way for every
        // style.
        switch (this) {
        case BOLD:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("bold"), index); //$NON-NLS-1$
        case ITALIC:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("italic"), index); //$NON-NLS-1$
        case UNDERLINED:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("underlined"), index); //$NON-NLS-1$
        case SUPERSCRIPT:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-sup"), index); //$NON-NLS-1$
        case SUBSCRIPT:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-sub"), index); //$NON-NLS-1$
        case STRIKE_THROUGH:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-strike-through"), index); //$NON-NLS-1$
        case DOUBLE_STRIKE_THROUGH:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-double-strike"), index); //$NON-NLS-1$
        case ALL_CAPS:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-all-caps"), index); //$NON-NLS-1$
        case SMALL_CAPS:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-small-caps"), index); //$NON-NLS-1$
        case SHADOW:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-shadow"), index); //$NON-NLS-1$
        case OUTLINE:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-outline"), index); //$NON-NLS-1$
        case EMBOSS:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-emboss"), index); //$NON-NLS-1$
        case ENGRAVE:
            return new StylePlaceable(closingType, placeableContent,
                    PlaceableTypeHolder.createInstance("x-engrave"), index); //$NON-NLS-1$
        default:
            return null;
        }
    }

    /**
     * Creates a style placeable from text. TypedPlaceable adds the text to the content only when
     * it is not blank, so null, empty or whitespace-only text such as "  " gives the same content
     * as the index-only factory.
     */
    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String text, String index) {
        // The text becomes the placeable's content; the type still comes only from the constant,
        // never from the text.
        switch (this) {
        case BOLD:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("bold"), index); //$NON-NLS-1$
        case ITALIC:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("italic"), index); //$NON-NLS-1$
        case UNDERLINED:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("underlined"), index); //$NON-NLS-1$
        case SUPERSCRIPT:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-sup"), index); //$NON-NLS-1$
        case SUBSCRIPT:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-sub"), index); //$NON-NLS-1$
        case STRIKE_THROUGH:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-strike-through"), index); //$NON-NLS-1$
        case DOUBLE_STRIKE_THROUGH:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-double-strike"), index); //$NON-NLS-1$
        case ALL_CAPS:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-all-caps"), index); //$NON-NLS-1$
        case SMALL_CAPS:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-small-caps"), index); //$NON-NLS-1$
        case SHADOW:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-shadow"), index); //$NON-NLS-1$
        case OUTLINE:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-outline"), index); //$NON-NLS-1$
        case EMBOSS:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-emboss"), index); //$NON-NLS-1$
        case ENGRAVE:
            return new StylePlaceable(closingType, text,
                    PlaceableTypeHolder.createInstance("x-engrave"), index); //$NON-NLS-1$
        default:
            return null;
        }
    }

    /**
     * Returns the same literal the factories put into the PlaceableTypeHolder; for example,
     * SUPERSCRIPT gives x-sup and STRIKE_THROUGH gives x-strike-through.
     */
    @Override
    public String type() {
        switch (this) {
        case BOLD:
            return "bold"; //$NON-NLS-1$
        case ITALIC:
            return "italic"; //$NON-NLS-1$
        case UNDERLINED:
            return "underlined"; //$NON-NLS-1$
        case SUPERSCRIPT:
            return "x-sup"; //$NON-NLS-1$
        case SUBSCRIPT:
            return "x-sub"; //$NON-NLS-1$
        case STRIKE_THROUGH:
            return "x-strike-through"; //$NON-NLS-1$
        case DOUBLE_STRIKE_THROUGH:
            return "x-double-strike"; //$NON-NLS-1$
        case ALL_CAPS:
            return "x-all-caps"; //$NON-NLS-1$
        case SMALL_CAPS:
            return "x-small-caps"; //$NON-NLS-1$
        case SHADOW:
            return "x-shadow"; //$NON-NLS-1$
        case OUTLINE:
            return "x-outline"; //$NON-NLS-1$
        case EMBOSS:
            return "x-emboss"; //$NON-NLS-1$
        case ENGRAVE:
            return "x-engrave"; //$NON-NLS-1$
        // Reached only by a constant without a case, in which case callers get null instead of a
        // type string.
        default:
            return null;
        }
    }
}
