/*
 * Contract for assembling translatable content from XML elements, placeables and plain text, then
 * reading back the result with its text, its kind and whether it is empty.
 */
package org.brarimex.foundation3.placeables;

import org.dom4j.Element;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentException;

public interface TranslatableContentBuilder {
    /**
     * Kind of the built content: a segment or whitespace only.
     */
    enum TranslatableContentType {
        SEGMENT, WHITESPACE;
    }

    interface TranslatableContent {
        String getContent();

        TranslatableContentType getTranslatableContentType();

        boolean isEmpty();
    }

    /**
     * Reads an XML element with help from the placeable manager; failures surface as
     * XliffTranslatableContentException.
     */
    void addContent(Element element, PlaceableManager placeableManager) throws XliffTranslatableContentException;

    void addIsolatedPlaceable(TypedPlaceable placeable) throws XliffTranslatableContentException;

    void addPlaceable(TypedPlaceable placeable) throws XliffTranslatableContentException;

    void addText(String text);

    TranslatableContent getTranslatableContent();

    boolean isOnlyPlaceables();
}
