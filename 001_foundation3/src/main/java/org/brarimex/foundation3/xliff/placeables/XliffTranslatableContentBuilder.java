package org.brarimex.foundation3.xliff.placeables;

import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.placeables.DefaultPlaceableTypes;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableCreator;
import org.brarimex.foundation3.placeables.PlaceableManager;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PositionAttributesValues;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffProcessingInstructions;
import org.brarimex.foundation3.xliff.XliffProcessingInstructionsKeys;
import org.brarimex.foundation3.xml.XmlUtils;

/**
 * Turns text and placeables back into inline XLIFF markup, in call order. Placeables are written
 * from their own fields, never from a backing element, so copies and phantom tags serialise too.
 */
public class XliffTranslatableContentBuilder implements TranslatableContentBuilder {

    /**
     * The markup built up to the call of getTranslatableContent; later additions are not seen.
     */
    public static class XliffTranslatableContent implements TranslatableContent {

        private final String _content;
        private final TranslatableContentType _translatableContentType;

        private XliffTranslatableContent(String content, TranslatableContentType translatableContentType) {
            _content = content;
            _translatableContentType = translatableContentType;
        }

        @Override
        public String getContent() {
            return _content;
        }

        @Override
        public TranslatableContentType getTranslatableContentType() {
            return _translatableContentType;
        }

        @Override
        public boolean isEmpty() {
            return _content.isEmpty();
        }
    }

    private final StringBuilder _content = new StringBuilder();
    private final TranslatableContentType _translatableContentType;
    private boolean _hasText;
    private boolean _hasPlaceables;

    public XliffTranslatableContentBuilder(TranslatableContentType translatableContentType) {
        _translatableContentType = translatableContentType;
    }

    /**
     * Adds the children of the element: text as text, inline tags as placeables (isolated tags
     * through addIsolatedPlaceable), and the content of any other element, such as mrk, in place.
     */
    @Override
    public void addContent(Element element, PlaceableManager placeableManager) {
        addContent(element, new XliffPlaceableCreator(placeableManager));
    }

    private void addContent(Element element, PlaceableCreator placeableCreator) {
        List<Node> nodes = element.content();
        for (Node node : nodes) {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                addText(node.getText());
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) node;
                if (PlaceableTagName.containsTag(child.getName())) {
                    TypedPlaceable placeable = placeableCreator.createPlaceable(child);
                    if (placeable.isIsolated()) {
                        addIsolatedPlaceable(placeable);
                    } else {
                        addPlaceable(placeable);
                    }
                } else {
                    addContent(child, placeableCreator);
                }
            }
        }
    }

    /**
     * Writes an it element whose pos comes from the closing type; standalone placeables have no
     * position and are refused.
     */
    @Override
    public void addIsolatedPlaceable(TypedPlaceable placeable) {
        if (placeable == null || !(placeable.isOpeningTag() || placeable.isClosingTag())) {
            throw new XliffTranslatableContentException(Messages.getString("XliffTranslatableContentBuilder.0")); //$NON-NLS-1$
        }
        appendPlaceable(PlaceableTagName.IT, placeable,
                placeable.isOpeningTag() ? PositionAttributesValues.ISOLATED_OPEN : PositionAttributesValues.ISOLATED_CLOSE);
    }

    /**
     * OPEN gives bpt, CLOSE ept and STANDALONE ph; an empty placeable gives bx, ex or x instead.
     */
    @Override
    public void addPlaceable(TypedPlaceable placeable) {
        if (placeable == null) {
            throw new XliffTranslatableContentException(Messages.getString("XliffTranslatableContentBuilder.1")); //$NON-NLS-1$
        }
        boolean empty = placeable.isEmpty();
        PlaceableTagName tagName;
        if (placeable.isOpeningTag()) {
            tagName = empty ? PlaceableTagName.BX : PlaceableTagName.BPT;
        } else if (placeable.isClosingTag()) {
            tagName = empty ? PlaceableTagName.EX : PlaceableTagName.EPT;
        } else {
            tagName = empty ? PlaceableTagName.X : PlaceableTagName.PH;
        }
        appendPlaceable(tagName, placeable, null);
    }

    /**
     * Null or empty text adds nothing.
     */
    @Override
    public void addText(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        _content.append(XmlUtils.encodeXmlEntities(text));
        _hasText |= StringUtils.isNotBlank(text);
    }

    @Override
    public TranslatableContent getTranslatableContent() {
        return new XliffTranslatableContent(_content.toString(), _translatableContentType);
    }

    /**
     * True when at least one placeable and no text other than whitespace was added.
     */
    @Override
    public boolean isOnlyPlaceables() {
        return _hasPlaceables && !_hasText;
    }

    private void appendPlaceable(PlaceableTagName tagName, TypedPlaceable placeable, String position) {
        _content.append('<').append(tagName.tagName());
        appendAttribute(XliffAttribute.ID_ATTRIBUTE, placeable.getIndex());
        // End tags take their type from the begin tag with the same rid.
        if (tagName != PlaceableTagName.EPT && tagName != PlaceableTagName.EX && placeable.getType() != null) {
            appendAttribute(XliffAttribute.CTYPE,
                    DefaultPlaceableTypes.normalizeTypeForTagType(tagName, placeable.getType().getType()));
        }
        appendAttribute(XliffAttribute.POS, position);
        if (tagName != PlaceableTagName.PH && tagName != PlaceableTagName.X) {
            appendAttribute(XliffAttribute.REFERENCE_ID, placeable.getReferenceId());
        }
        appendAttribute(XliffAttribute.EQUIVALENT_TEXT, placeable.getEquivText());
        appendAttribute(XliffAttribute.GS4TR_DISPLAY_TEXT, placeable.getDisplayText());
        if (placeable.isRequired()) {
            appendAttribute(XliffAttribute.GS4TR_PLACEABLE_REQUIRED, Boolean.TRUE.toString());
        }
        if (placeable.isFake()) {
            appendAttribute(XliffAttribute.GS4TR_PLACEABLE_FAKE, Boolean.TRUE.toString());
        }
        if (placeable.isEmpty()) {
            _content.append("/>"); //$NON-NLS-1$
        } else {
            _content.append('>');
            appendPlaceableContent(placeable.getContent());
            _content.append("</").append(tagName.tagName()).append('>'); //$NON-NLS-1$
        }
        _hasPlaceables = true;
    }

    /**
     * Text is escaped; a sub is written empty, after the processing instruction that names the
     * paragraph it stands for.
     */
    private void appendPlaceableContent(PlaceableContentBuilder.PlaceableContent placeableContent) {
        ListIterator<TextHolder> holders = placeableContent.contentIterator();
        while (holders.hasNext()) {
            TextHolder holder = holders.next();
            if (holder instanceof XliffSub) {
                XliffSub sub = (XliffSub) holder;
                if (sub.getParagraphId() != null) {
                    _content.append("<?").append(XliffProcessingInstructions.SUB.target()).append(' ') //$NON-NLS-1$
                            .append(XliffProcessingInstructionsKeys.PARAGRAPH_ID.key()).append("=\"") //$NON-NLS-1$
                            .append(encodeAttributeValue(sub.getParagraphId())).append("\"?>"); //$NON-NLS-1$
                }
                _content.append('<').append(XliffSub.SUB_TAG);
                appendAttribute(XliffAttribute.SUBID, sub.getSubId());
                appendAttribute(XliffAttribute.DATATYPE, sub.getDatatype());
                appendAttribute(XliffAttribute.CTYPE, sub.getType());
                _content.append("/>"); //$NON-NLS-1$
            } else if (holder.getText() != null) {
                _content.append(XmlUtils.encodeXmlEntities(holder.getText()));
            }
        }
    }

    private void appendAttribute(XliffAttribute attribute, String value) {
        if (value != null) {
            _content.append(' ').append(attribute.attribute()).append("=\"").append(encodeAttributeValue(value)) //$NON-NLS-1$
                    .append('"');
        }
    }

    private static String encodeAttributeValue(String value) {
        return XmlUtils.encodeXmlEntities(value).replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
