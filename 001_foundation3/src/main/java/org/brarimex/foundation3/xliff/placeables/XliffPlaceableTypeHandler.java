/*
 * Builds TypedPlaceable objects either for one fixed PlaceableType or for a set of them picked by
 * type name. fromElement sorts elements into three shapes: those that are not text-only have their
 * content turned into a PlaceableContent through XliffPlaceableContentBuilder, empty ones get a
 * placeable with no text, and text-only ones pass their text on. Within each shape the tag name
 * chooses open, close, standalone or isolated, and the common attributes read through
 * XliffPlaceableUtils are applied at the end.
 */
package org.brarimex.foundation3.xliff.placeables;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.ProcessingInstruction;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableType;
import org.brarimex.foundation3.placeables.PlaceableTypeHandler;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffProcessingInstructions;
import org.brarimex.foundation3.xliff.XliffProcessingInstructionsKeys;

public class XliffPlaceableTypeHandler implements PlaceableTypeHandler {
    private PlaceableType _placeableType;
    /**
     * Only one of the two fields is set, depending on the constructor; getPlaceableType reads the
     * array only when the single type is null.
     */
    private PlaceableType[] _placeableTypes;

    public XliffPlaceableTypeHandler(PlaceableType placeableType) {
        _placeableType = placeableType;
    }

    public XliffPlaceableTypeHandler(PlaceableType[] placeableTypes) {
        _placeableTypes = placeableTypes;
    }

    @Override
    public boolean canHandleType(String type) {
        PlaceableType placeableType = getPlaceableType(type);
        if (placeableType == null) {
            return false;
        }
        // With a single fixed type this comparison is the real test, because getPlaceableType
        // returns that type whatever is asked: a handler for x-a asked about x-b returns false.
        return placeableType.type().equals(type);
    }

    @Override
    public TypedPlaceable fromElement(Element element, String type, String index) {
        // type is expected to be one canHandleType accepts; otherwise placeableType is null here.
        PlaceableType placeableType = getPlaceableType(type);

        TypedPlaceable typedPlaceable = null;
        String placeText = element.getText();
        String tagName = element.getName();
        String rid = XliffPlaceableUtils.getReferenceId(element);
        String equiv = XliffPlaceableUtils.getEquivalentText(element);
        String display = XliffPlaceableUtils.getDisplayText(element);

        boolean required = XliffPlaceableUtils.isPlaceableRequired(element);
        boolean fake = XliffPlaceableUtils.isPlaceableFake(element);

        // getText gives only the element's own text, and this flag is used only in the text-only
        // case.
        boolean isNotText = StringUtils.isEmpty(placeText);
        if (!element.isTextOnly()) {
            List<Node> content = element.content();

            PlaceableContentBuilder placeableContentBuilder = new XliffPlaceableContentBuilder();
            Node previousNode = null;
            // Walks the children in document order: text becomes a text holder, sub elements
            // become sub entries, any other element is rejected, and remaining node kinds such as
            // processing instructions add nothing but are still remembered as the previous node.
            for (Node node : content) {
                if (node.getNodeType() == Node.TEXT_NODE) {
                    placeableContentBuilder.addText(node.getText());
                } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = node.getName();

                    if ("sub".equals(nodeName)) { //$NON-NLS-1$
                        Element subElement = (Element)node;
                        String idAttributeValue = subElement.attributeValue(XliffAttribute.SUBID.attribute());
                        String datatypeAttributeValue = subElement.attributeValue(XliffAttribute.DATATYPE.attribute());
                        String ctypeAttributeValue = subElement.attributeValue(XliffAttribute.CTYPE.attribute());
                        // The paragraph id defaults to the sub's own id attribute.
                        String paragraphId = idAttributeValue;
                        // Check for processing instruction
                        if (previousNode != null && previousNode.getNodeType() == ProcessingInstruction.PROCESSING_INSTRUCTION_NODE) {
                            ProcessingInstruction processingInstruction = (ProcessingInstruction)previousNode;
                            if (XliffProcessingInstructions.SUB.target().equals(processingInstruction.getName())) {
                                paragraphId = processingInstruction.getValue(XliffProcessingInstructionsKeys.PARAGRAPH_ID.key());
                            }
                        } else {
                            paragraphId = idAttributeValue;
                        }
                        // The three-argument form stores paragraphId as the entry's paragraph id
                        // and sets no sub id.
                        placeableContentBuilder.addSubElement(paragraphId, datatypeAttributeValue, ctypeAttributeValue);
                    } else {
                        throw new RuntimeException(Messages.getString("XliffPlaceableTypeHandler.0")); //$NON-NLS-1$
                    }
                }
                previousNode = node;
            }
            PlaceableContentBuilder.PlaceableContent placeableContent = placeableContentBuilder.getPlaceableContent();
            // Only bpt, ph, it and ept are matched for elements with child content.
            if (tagName.equals(PlaceableTagName.BPT.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.OPEN,
                        placeableContent, index);
            } else if (tagName.equals(PlaceableTagName.PH.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.STANDALONE,
                        placeableContent, index);
            } else if (tagName.equals(PlaceableTagName.IT.tagName())) {
                // Isolated tags go through XliffPlaceableUtils with the element itself, here with
                // content and no text.
                typedPlaceable = XliffPlaceableUtils.createIsolatedTypedPlaceable(element, index, null,
                        placeableContent, placeableType);
            } else if (tagName.equals(PlaceableTagName.EPT.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.CLOSE,
                        placeableContent, index);
            }
        } else if (isNotText) {
            // Empty element: for example an x with id 1 becomes a STANDALONE placeable with index
            // 1; bx and bpt open, ept and ex close.
            if (tagName.equals(PlaceableTagName.BX.tagName()) || tagName.equals(PlaceableTagName.BPT.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.OPEN, index);
            } else if (tagName.equals(PlaceableTagName.X.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.STANDALONE, index);
            } else if (tagName.equals(PlaceableTagName.PH.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.STANDALONE, index);
            } else if (tagName.equals(PlaceableTagName.EPT.tagName())
                    || tagName.equals(PlaceableTagName.EX.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.CLOSE, index);
            } else if (tagName.equals(PlaceableTagName.IT.tagName())) {
                typedPlaceable = XliffPlaceableUtils.createIsolatedTypedPlaceable(element, index, null, null,
                        placeableType);
            }
        } else {
            // Text-only element: for example a ph with id 2 and text {0} becomes a STANDALONE
            // placeable carrying {0}.
            if (tagName.equals(PlaceableTagName.BPT.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.OPEN, placeText, index);
            } else if (tagName.equals(PlaceableTagName.PH.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.STANDALONE, placeText, index);
            } else if (tagName.equals(PlaceableTagName.EPT.tagName())) {
                typedPlaceable = placeableType.createPlaceable(PlaceableClosingType.CLOSE, placeText, index);
            } else if (tagName.equals(PlaceableTagName.IT.tagName())) {
                typedPlaceable = XliffPlaceableUtils.createIsolatedTypedPlaceable(element, index, placeText, null,
                        placeableType);
            }
        }

        // required and fake are always set; equiv, display and rid only when the element has them,
        // otherwise whatever createPlaceable set stays.
        typedPlaceable.setRequired(required);
        typedPlaceable.setFake(fake);
        if (equiv != null) {
            typedPlaceable.setEquivText(equiv);
        }
        if (display != null) {
            typedPlaceable.setDisplayText(display);
        }
        if (rid != null) {
            typedPlaceable.setReferenceId(rid);
        }
        typedPlaceable.setTagName(tagName);
        typedPlaceable.setPlaceableElement(element);

        return typedPlaceable;
    }

    private PlaceableType getPlaceableType(String type) {
        PlaceableType placeableType = null;
        // Array mode returns the first type whose name equals the argument, or null when none
        // does.
        if (_placeableType == null) {
            for (PlaceableType canditate : getPlaceableTypes()) {
                if (canditate.type().equals(type)) {
                    placeableType = canditate;
                    break;
                }
            }
        } else {
            placeableType = _placeableType;
        }
        return placeableType;
    }

    private PlaceableType[] getPlaceableTypes() {
        return _placeableTypes;
    }
}
