/*
 * Turns an inline XLIFF element into a TypedPlaceable: it settles the content type, asks the
 * PlaceableManager for a handler of that type and lets the handler build the placeable. Opening
 * tags bpt and bx record their ctype under their rid in a map held by the creator, and closing
 * tags ept and ex read it back, so the same creator must see an opener before its closer.
 */
package org.brarimex.foundation3.xliff.placeables;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.placeables.PlaceableCreator;
import org.brarimex.foundation3.placeables.PlaceableManager;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableTypeHandler;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffUtils;

public class XliffPlaceableCreator implements PlaceableCreator {

	private PlaceableManager _placeableManager;
	/**
	 * Maps rid to the opener's ctype attribute; entries are never removed, so a later opener with
	 * the same rid replaces the earlier one.
	 */
	private Map<String, Attribute> _typeAttributeMap;

	public XliffPlaceableCreator(PlaceableManager placeableManager) {
		// A null manager is replaced by the default one from XliffUtils.
		if (placeableManager == null) {
			_placeableManager = XliffUtils.createDefaultPlaceableManager();
		} else {
			_placeableManager = placeableManager;
		}
		_typeAttributeMap = new HashMap<String, Attribute>();
	}

	@Override
	public TypedPlaceable createPlaceable(Element element) {
		Attribute typeAttribute = null;
		Map<String, Attribute> typeAttributeMap = getTypeAttributeMap();

		String tagName = element.getName();
		Attribute idAttribute = element.attribute(XliffAttribute.ID_ATTRIBUTE.attribute());

		// Every tag needs an id, whose value later becomes the placeable's index.
		if (idAttribute == null) {
			throw new RuntimeException(String.format(Messages.getString("XliffPlaceableCreator.0"), element.asXML())); //$NON-NLS-1$
		}

		if (tagName.equals(PlaceableTagName.BPT.tagName()) || tagName.equals(PlaceableTagName.BX.tagName())) {
			typeAttribute = element.attribute(XliffAttribute.CTYPE.attribute());

			if (typeAttribute == null) {
				throw new RuntimeException(Messages.getString("XliffPlaceableCreator.1")); //$NON-NLS-1$
			}

			Attribute rid = element.attribute(XliffAttribute.REFERENCE_ID.attribute());

			if (rid == null) {
				throw new RuntimeException(Messages.getString("XliffPlaceableCreator.2")); //$NON-NLS-1$
			}

			typeAttributeMap.put(rid.getValue(), typeAttribute);
		} else if (tagName.equals(PlaceableTagName.EPT.tagName()) || tagName.equals(PlaceableTagName.EX.tagName())) {
			// For example, after a bpt with rid 3 and ctype x-a, an ept with rid 3 gets type x-a;
			// an ept whose rid was never seen fails below.
			if (typeAttributeMap.isEmpty()) {
				throw new RuntimeException(Messages.getString("XliffPlaceableCreator.3")); //$NON-NLS-1$
			}
			Attribute rid = element.attribute(XliffAttribute.REFERENCE_ID.attribute());

			if (rid == null) {
				throw new RuntimeException(Messages.getString("XliffPlaceableCreator.4")); //$NON-NLS-1$
			}

			typeAttribute = typeAttributeMap.get(rid.getValue());

			if (typeAttribute == null) {
				throw new RuntimeException(Messages.getString("XliffPlaceableCreator.5")); //$NON-NLS-1$
			}
		} else {
			typeAttribute = element.attribute(XliffAttribute.CTYPE.attribute());
		}

		String index = idAttribute.getValue();
		// Other tags without a ctype fall back to x-unknown.
		String type =  typeAttribute != null ? typeAttribute.getValue() : "x-unknown"; //$NON-NLS-1$

		PlaceableManager placeableManager = getPlaceableManager();

		PlaceableTypeHandler placeableTypeHandler = placeableManager.getPlaceableTypeHandler(type);

		// Merges adjacent text nodes across the subtree before the handler walks the element's
		// content.
		element.normalize();

		TypedPlaceable typedPlaceable = placeableTypeHandler.fromElement(element, type, index);

		// A handler returning null is reported with the element's XML.
		if (typedPlaceable == null) {
			throw new RuntimeException(String.format(Messages.getString("XliffPlaceableCreator.6"), element.asXML())); //$NON-NLS-1$
		}

		return typedPlaceable;
	}

	private PlaceableManager getPlaceableManager() {
		return _placeableManager;
	}

	private Map<String, Attribute> getTypeAttributeMap() {
		return _typeAttributeMap;
	}

}
