/*
 * Collects placeable inner content as an ordered list of text and sub holders. The constructor
 * creates one TbxPlaceableContent, and each addText or addSubElement appends to its list.
 * getPlaceableContent therefore hands back the same object that later calls keep filling. Reading
 * is through an XliffListIteratorImpl over that list.
 */
package org.brarimex.foundation3.tbx.placeables;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.Sub;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;

public class TbxPlaceableContentBuilder implements PlaceableContentBuilder {

    /**
     * Inner class whose private constructor lets only the enclosing builder create instances and
     * add holders.
     */
    public class TbxPlaceableContent implements PlaceableContent {

        private List<TextHolder> _textHolders;

        private TbxPlaceableContent() {
            _textHolders = new ArrayList<>();
        }

        @Override
        public ListIterator<TextHolder> contentIterator() {
            return new XliffListIteratorImpl(_textHolders);
        }

        @Override
        public int size() {
            return getTextHolders().size();
        }

        private List<TextHolder> getTextHolders() {
            return _textHolders;
        }
    }

    private PlaceableContent _placeableContent;

    public TbxPlaceableContentBuilder() {
        super();
        _placeableContent = new TbxPlaceableContent();
    }

    @Override
    public void addSubElement(String subId, String datatype, String type, String pragraphId) {
        // Only the sub id is kept; datatype, type and paragraph id are ignored.
        getPlaceableContentInternal().getTextHolders().add(new Sub(subId));
    }

    public void addSubElement(String paragraphId, String datatype, String type) {
        // not implemented
    }

    @Override
    public void addText(String text) {
        // Null or empty text is rejected with an exception, so no empty TextHolder ever enters the
        // list.
        if (StringUtils.isEmpty(text)) {
            throw new RuntimeException(Messages.getString("TbxPlaceableContentBuilder.0")); //$NON-NLS-1$
        }

        getPlaceableContentInternal().getTextHolders().add(new TextHolder(text));
    }

    @Override
    public PlaceableContent getPlaceableContent() {
        return _placeableContent;
    }

    /**
     * The cast holds because the constructor assigns this field a TbxPlaceableContent and nothing
     * else assigns it.
     */
    private TbxPlaceableContent getPlaceableContentInternal() {
        return (TbxPlaceableContent) _placeableContent;
    }
}
