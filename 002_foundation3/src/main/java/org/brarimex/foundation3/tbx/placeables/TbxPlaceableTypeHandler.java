/*
 * Turns a dom4j placeable element into a TypedPlaceable of a configured PlaceableType. The closing
 * kind (open, close or standalone) follows from the element name and, for it elements, from the
 * pos attribute. The handler is built around either one type or an array that is searched by type
 * string. fromElement separates three shapes. Elements with child elements get their text and sub
 * children gathered through a TbxPlaceableContentBuilder. Text-only elements with text pass it as
 * a string, and empty ones carry only the index.
 */
package org.brarimex.foundation3.tbx.placeables;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableType;
import org.brarimex.foundation3.placeables.PlaceableTypeHandler;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.tbx.TbxAttribute;
import org.brarimex.foundation3.xliff.XliffAttribute;

public class TbxPlaceableTypeHandler implements PlaceableTypeHandler {

    /**
     * Only one of these two fields is set, depending on which constructor ran; getPlaceableType
     * checks the single type first.
     */
    private PlaceableType _placeableType;
    private PlaceableType[] _placeableTypes;

    public TbxPlaceableTypeHandler(PlaceableType placeableType) {
        super();
        _placeableType = placeableType;
    }

    /**
     * This constructor leaves _placeableType null, so lookups scan this array.
     */
    public TbxPlaceableTypeHandler(PlaceableType[] placeableTypes) {
        _placeableTypes = placeableTypes;
    }

    @Override
    public boolean canHandleType(String type) {
        // In single-type mode getPlaceableType returns the type whatever string is asked for, so
        // this equality check is what rejects other strings. For example, a handler for "fmt"
        // asked about "link" returns false.
        PlaceableType placeableType = getPlaceableType(type);
        if (placeableType == null) {
            return false;
        }
        return placeableType.type().equals(type);
    }

    @Override
    public TypedPlaceable fromElement(Element element, String type, String index) {
        // In array mode this is null when no type matches, and the branches below call methods on
        // it, so the type must be one this handler accepts.
        PlaceableType placeableType = getPlaceableType(type);

        String elementText = element.getText();
        String elementName = element.getName();
        // Emptiness is judged from the element's own text and matters only in the text-only
        // branch.
        boolean emptyElement = StringUtils.isEmpty(elementText);
        // Elements that contain child elements are walked node by node so text and sub children
        // keep their order.
        if (!element.isTextOnly()) {
            @SuppressWarnings("unchecked")
            List<Node> nodes = element.content();
            PlaceableContentBuilder placeableContentBuilder = new TbxPlaceableContentBuilder();
            Node node;
            for (Node value : nodes) {
                node = value;
                // Text nodes become text holders, sub elements become sub holders, and node types
                // other than text and element are skipped.
                if (node.getNodeType() == Node.TEXT_NODE) {
                    placeableContentBuilder.addText(node.getText());
                } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String name = node.getName();
                    // sub is the only child element allowed; any other child element raises an
                    // exception.
                    if (name.equals("sub")) //$NON-NLS-1$
                    {
                        Element subElement = (Element) node;
                        // A sub without a subid attribute is still recorded, with an empty id.
                        if (subElement.attribute(XliffAttribute.SUBID.attribute()) != null) {
                            placeableContentBuilder.addSubElement(
                                    subElement.attributeValue(XliffAttribute.SUBID.attribute()), null, null, null);
                        } else {
                            placeableContentBuilder.addSubElement("", null, null, null); //$NON-NLS-1$
                        }
                    } else {
                        throw new RuntimeException(Messages.getString("DefaultPlaceableTypeHandler.0")); //$NON-NLS-1$
                    }
                }
            }
            PlaceableContentBuilder.PlaceableContent placeableContent = placeableContentBuilder.getPlaceableContent();

            // With child content, bpt opens, ph stands alone, ept closes and it depends on pos;
            // any other name falls through to return null.
            if (elementName.equals(PlaceableTagName.BPT.tagName())) {
                return placeableType.createPlaceable(PlaceableClosingType.OPEN, placeableContent, index);
            } else if (elementName.equals(PlaceableTagName.PH.tagName())) {
                return placeableType.createPlaceable(PlaceableClosingType.STANDALONE, placeableContent, index);
            } else if (elementName.equals(PlaceableTagName.IT.tagName())) {
                return createIsolatedTypedPlaceable(element, index, null, placeableContent, placeableType);
            } else if (elementName.equals(PlaceableTagName.EPT.tagName())) {
                return placeableType.createPlaceable(PlaceableClosingType.CLOSE, placeableContent, index);
            }
        } else {
            // For empty text-only elements, bx opens, x stands alone, ept and ex close, and it
            // depends on pos, with no content.
            if (emptyElement) {
                if (elementName.equals(PlaceableTagName.BX.tagName())) {
                    return placeableType.createPlaceable(PlaceableClosingType.OPEN, index);
                } else if (elementName.equals(PlaceableTagName.X.tagName())) {
                    return placeableType.createPlaceable(PlaceableClosingType.STANDALONE, index);
                } else if (elementName.equals(PlaceableTagName.EPT.tagName())
                        || elementName.equals(PlaceableTagName.EX.tagName())) {
                    return placeableType.createPlaceable(PlaceableClosingType.CLOSE, index);
                } else if (elementName.equals(PlaceableTagName.IT.tagName())) {
                    return createIsolatedTypedPlaceable(element, index, null, null, placeableType);
                }
            } else {
                // For text-only elements with text, the raw text is the placeable's content.
                if (elementName.equals(PlaceableTagName.BPT.tagName())) {
                    return placeableType.createPlaceable(PlaceableClosingType.OPEN, elementText, index);
                } else if (elementName.equals(PlaceableTagName.PH.tagName())) {
                    return placeableType.createPlaceable(PlaceableClosingType.STANDALONE, elementText, index);
                } else if (elementName.equals(PlaceableTagName.EPT.tagName())) {
                    return placeableType.createPlaceable(PlaceableClosingType.CLOSE, elementText, index);
                } else if (elementName.equals(PlaceableTagName.IT.tagName())) {
                    return createIsolatedTypedPlaceable(element, index, elementText, null, placeableType);
                }
            }
        }

        // Element names not matched above give no placeable.
        return null;
    }

    /**
     * Text is tried before content, and when both are null only the index is used. pos must be
     * present and be "open" or "close", or an exception is thrown. For example, an it element with
     * pos="close" and the text "</b>" gives a CLOSE placeable with that text.
     */
    private TypedPlaceable createIsolatedTypedPlaceable(Element element, String index, String elementText,
            PlaceableContentBuilder.PlaceableContent content, PlaceableType placeableType) {
        Attribute posAttribute = element.attribute(TbxAttribute.POS.attribute());
        String posValue = null;
        if (posAttribute != null) {
            posValue = posAttribute.getValue();
            if (posValue.equals("open")) //$NON-NLS-1$
            {
                if (elementText != null) {
                    return placeableType.createPlaceable(PlaceableClosingType.OPEN, elementText, index);
                }
                if (content != null) {
                    return placeableType.createPlaceable(PlaceableClosingType.OPEN, content, index);
                }
                return placeableType.createPlaceable(PlaceableClosingType.OPEN, index);
            } else if (posValue.equals("close")) //$NON-NLS-1$
            {
                if (elementText != null) {
                    return placeableType.createPlaceable(PlaceableClosingType.CLOSE, elementText, index);
                }
                if (content != null) {
                    return placeableType.createPlaceable(PlaceableClosingType.CLOSE, content, index);
                }
                return placeableType.createPlaceable(PlaceableClosingType.CLOSE, index);
            } else {
                throw new RuntimeException(String.format(Messages.getString("DefaultPlaceableTypeHandler.2"), posValue)); //$NON-NLS-1$
            }
        } else {
            throw new RuntimeException(Messages.getString("DefaultPlaceableTypeHandler.1")); //$NON-NLS-1$
        }
    }

    /**
     * A single configured type is returned for any string; otherwise the array is scanned and the
     * first entry whose type() equals the string is returned.
     */
    private PlaceableType getPlaceableType(String type) {
        if (_placeableType == null) {
            for (PlaceableType placeableType : getPlaceableTypes()) {
                if (placeableType.type().equals(type)) {
                    return placeableType;
                }
            }
            return null;
        }
        return _placeableType;
    }

    private PlaceableType[] getPlaceableTypes() {
        return _placeableTypes;
    }
}
