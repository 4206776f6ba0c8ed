/*
 * Placeable with a closing kind (open, close or standalone), a type holder and content made of
 * text holders. It also carries an optional dom4j element, tag name, reference id, display text
 * and equivalent text, plus required and fake flags. The constructors take content as given, build
 * it from nothing, or build it from text that is kept only when not blank. getText() expects at
 * most one text holder, editPlaceableContent rewrites both the bound element's text and the
 * content, and the inner iterator gives read-only access to the holders.
 */
package org.brarimex.foundation3.placeables;

import java.util.Iterator;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class TypedPlaceable extends Placeable {

    /**
     * Read-only view over the content's text holders that is both Iterable and ListIterator;
     * iterator() returns this same object, so once a for-each loop has consumed it, a second loop
     * over the same instance sees nothing.
     */
    public class TextHolderIterator implements Iterable<TextHolder>, ListIterator<TextHolder> {

        private ListIterator<TextHolder> _textHolderIterator;

        /**
         * Captures the content's iterator at creation, so content swapped in later through
         * setContent is not seen by an existing iterator; null content makes this throw
         * NullPointerException.
         */
        private TextHolderIterator() {
            _textHolderIterator = getContent().contentIterator();
        }

        @Override
        public void add(TextHolder e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasNext() {
            return _textHolderIterator.hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return _textHolderIterator.hasPrevious();
        }

        @Override
        public Iterator<TextHolder> iterator() {
            return this;
        }

        @Override
        public TextHolder next() {
            return _textHolderIterator.next();
        }

        @Override
        public int nextIndex() {
            return _textHolderIterator.nextIndex();
        }

        @Override
        public TextHolder previous() {
            return _textHolderIterator.previous();
        }

        @Override
        public int previousIndex() {
            return _textHolderIterator.previousIndex();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(TextHolder e) {
            throw new UnsupportedOperationException();
        }
    }

    public static final String PLACEABLE_STRING = "<tag>"; //$NON-NLS-1$

    private PlaceableClosingType _closingType;
    private PlaceableContentBuilder.PlaceableContent _content;
    private String _displayText;
    private String _equivText;
    private boolean _required = false;
    private PlaceableTypeHolder _type;
    private String _referenceId;
    private String _tagName;
    private Element _placeableElement;
    private boolean _isFake;

    /**
     * Stores the content object as given, so changes made through the caller's reference show up
     * in this placeable.
     */
    public TypedPlaceable(PlaceableClosingType closingType, PlaceableContentBuilder.PlaceableContent content,
            PlaceableTypeHolder type, String index) {
        super(null, index);
        _type = type;
        _content = content;
        _closingType = closingType;
    }

    public TypedPlaceable(PlaceableClosingType closingType, PlaceableTypeHolder type, String index) {
        super(null, index);
        _type = type;
        _content = createPlaceableContent(""); //$NON-NLS-1$
        _closingType = closingType;
    }

    public TypedPlaceable(PlaceableClosingType closingType, String text, PlaceableTypeHolder type, String index) {
        super(null, index);
        _type = type;
        _content = createPlaceableContent(text);
        _closingType = closingType;
    }

    /**
     * Keeps the bound element and the content in step. The element gets the text as given, even
     * when blank, while the content gets it only when it is not blank, so "  " leaves spaces in
     * the element and no text in the content.
     */
    public void editPlaceableContent(String text) {
        Element placeableElement = getPlaceableElement();
        if (placeableElement != null) {
            placeableElement.setText(text);
        }

        // Same steps as createPlaceableContent; the fresh content replaces the old object rather
        // than changing it.
        PlaceableContentBuilder contentBuilder = new DefaultPlaceableContentBuilder();
        if (StringUtils.isNotBlank(text)) {
            contentBuilder.addText(text);
        }
        setContent(contentBuilder.getPlaceableContent());
    }

    public PlaceableClosingType getClosingType() {
        return _closingType;
    }

    public PlaceableContentBuilder.PlaceableContent getContent() {
        return _content;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public String getEquivText() {
        return _equivText;
    }

    public String getReferenceId() {
        return _referenceId;
    }

    public String getTagName() {
        return _tagName;
    }

    /**
     * Returns null for null or empty content and the holder's text when there is exactly one
     * holder. With two or more holders it throws a RuntimeException with a localized message, so
     * such content must be read through getTextHolderIterator.
     */
    @Override
    public String getText() {
        if (isEmpty()) {
            return null;
        }

        if (_content.size() > 1) {
            throw new RuntimeException(Messages.getString("TypedPlaceable.0")); //$NON-NLS-1$
        } else {
            return _content.contentIterator().next().getText();
        }
    }

    public TextHolderIterator getTextHolderIterator() {
        return new TextHolderIterator();
    }

    public PlaceableTypeHolder getType() {
        return _type;
    }

    /**
     * The open, close and standalone checks compare with the enum constants by identity, so a null
     * closing type makes all three false.
     */
    public boolean isClosingTag() {
        return PlaceableClosingType.CLOSE == getClosingType();
    }

    /**
     * Treats null content as empty, which keeps getText() from dereferencing it.
     */
    public boolean isEmpty() {
        return _content == null || _content.size() == 0;
    }

    public boolean isFake() {
        return _isFake;
    }

    /**
     * True only when the tag name set through setTagName equals the IT tag name; with no tag name
     * set, this is false.
     */
    public boolean isIsolated() {
        return PlaceableTagName.IT.tagName().equals(getTagName());
    }

    public boolean isOpeningTag() {
        return PlaceableClosingType.OPEN == getClosingType();
    }

    public boolean isRequired() {
        return _required;
    }

    public boolean isStandalone() {
        return PlaceableClosingType.STANDALONE == getClosingType();
    }

    public void setContent(PlaceableContentBuilder.PlaceableContent content) {
        _content = content;
    }

    public void setDisplayText(String displayText) {
        _displayText = displayText;
    }

    public void setEquivText(String equivText) {
        _equivText = equivText;
    }

    public void setFake(boolean isFake) {
        _isFake = isFake;
    }

    public void setPlaceableElement(Element placeableElement) {
        _placeableElement = placeableElement;
    }

    public void setReferenceId(String referenceId) {
        _referenceId = referenceId;
    }

    public void setRequired(boolean required) {
        _required = required;
    }

    public void setTagName(String tagName) {
        _tagName = tagName;
    }

    /**
     * Always renders as the fixed <tag> marker, so concatenating placeables into a string drops
     * their content.
     */
    @Override
    public String toString() {
        return PLACEABLE_STRING;
    }

    /**
     * Only non-blank text is added, so null, empty and whitespace-only text all give content with
     * no text added.
     */
    private PlaceableContentBuilder.PlaceableContent createPlaceableContent(String text) {
        PlaceableContentBuilder contentBuilder = new DefaultPlaceableContentBuilder();
        if (StringUtils.isNotBlank(text)) {
            contentBuilder.addText(text);
        }
        return contentBuilder.getPlaceableContent();
    }

    public Element getPlaceableElement() {
        return _placeableElement;
    }
}
