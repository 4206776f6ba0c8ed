/*
 * Collects, in call order, the text runs and sub entries that make up the content of a placeable.
 * Each builder owns a single XliffPlaceableContent created with it, and getPlaceableContent
 * returns that same object, so anything added later also shows up through a reference obtained
 * earlier.
 */
package org.brarimex.foundation3.xliff.placeables;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;

public class XliffPlaceableContentBuilder implements PlaceableContentBuilder {

    public class XliffPlaceableContent implements PlaceableContent {

        private List<TextHolder> _textHolders = new ArrayList<TextHolder>();

        /**
         * Private, so only the enclosing builder creates instances.
         */
        private XliffPlaceableContent() {
        }

        @Override
        public ListIterator<TextHolder> contentIterator() {
            return new XliffListIteratorImpl<TextHolder>(getTextHolders());
        }

        @Override
        public int size() {
            return getTextHolders().size();
        }

        private List<TextHolder> getTextHolders() {
            return _textHolders;
        }
    }

    private PlaceableContent _placeableContent = new XliffPlaceableContent();

    @Override
    public void addSubElement(String id, String datatype, String ctype, String paragraphId) {
        XliffSub xliffSub = new XliffSub(id);
        xliffSub.setDatatype(datatype);
        xliffSub.setType(ctype);
        xliffSub.setParagraphId(paragraphId);
        getPlaceableContentInternal().getTextHolders().add(xliffSub);
    }

    @Override
    public void addSubElement(String id, String datatype, String ctype) {
        // This form builds the XliffSub with a null id and stores the first argument as its
        // paragraph id, not as its id.
        XliffSub xliffSub = new XliffSub((String)null);
        xliffSub.setParagraphId(id);
        xliffSub.setDatatype(datatype);
        xliffSub.setType(ctype);
        getPlaceableContentInternal().getTextHolders().add(xliffSub);
    }

    @Override
    public void addText(String text) {
        // Null or empty text is refused with a RuntimeException, so every text holder carries at
        // least one character.
        if (StringUtils.isEmpty(text)) {
            throw new RuntimeException(Messages.getString("XliffPlaceableContentBuilder.0")); //$NON-NLS-1$
        }
        getPlaceableContentInternal().getTextHolders().add(new TextHolder(text));
    }

    @Override
    public PlaceableContent getPlaceableContent() {
        return _placeableContent;
    }

    private XliffPlaceableContent getPlaceableContentInternal() {
        // The cast holds because the field is only ever given an XliffPlaceableContent.
        return (XliffPlaceableContent) _placeableContent;
    }

}
