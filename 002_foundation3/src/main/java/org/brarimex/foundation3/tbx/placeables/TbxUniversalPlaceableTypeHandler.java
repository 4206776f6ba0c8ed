package org.brarimex.foundation3.tbx.placeables;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableType;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.placeables.UniversalPlaceableType;

/**
 * Type handler that accepts every type name and gives each placeable a universal type built from
 * the type string passed to the constructor. Elements the shape-based handling leaves out, such as
 * an empty ph or bpt, get their closing type from the tag name.
 */
public class TbxUniversalPlaceableTypeHandler extends TbxPlaceableTypeHandler {

    private PlaceableType _universalType;

    public TbxUniversalPlaceableTypeHandler(String type) {
        this(UniversalPlaceableType.createInstance(type));
    }

    private TbxUniversalPlaceableTypeHandler(PlaceableType universalType) {
        super(universalType);
        _universalType = universalType;
    }

    @Override
    public boolean canHandleType(String type) {
        // The universal placeable handler accepts any type
        return true;
    }

    @Override
    public TypedPlaceable fromElement(Element element, String type, String index) {
        TypedPlaceable placeable = super.fromElement(element, type, index);
        if (placeable != null) {
            return placeable;
        }

        String tagName = element.getName();
        PlaceableClosingType closingType = PlaceableClosingType.STANDALONE;
        if (tagName.equals(PlaceableTagName.BPT.tagName()) || tagName.equals(PlaceableTagName.BX.tagName())) {
            closingType = PlaceableClosingType.OPEN;
        } else if (tagName.equals(PlaceableTagName.EPT.tagName()) || tagName.equals(PlaceableTagName.EX.tagName())) {
            closingType = PlaceableClosingType.CLOSE;
        }

        String text = element.getText();
        return StringUtils.isEmpty(text) ? _universalType.createPlaceable(closingType, index)
                : _universalType.createPlaceable(closingType, text, index);
    }
}
