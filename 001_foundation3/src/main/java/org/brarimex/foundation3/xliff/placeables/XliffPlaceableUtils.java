package org.brarimex.foundation3.xliff.placeables;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableType;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffAttribute;

/**
 * Utility class for XliffPlaceable.
 * 
 */
public class XliffPlaceableUtils {

	/**
	 * <p>
	 * Returns a copy of the specified typed placeable.
	 * </p>
	 * 
	 * @param typedPlaceable
	 *            the specified typed placeable
	 * @return a copy of the specified typed placeable
	 */
	public static TypedPlaceable copyTypedPlaceable(final TypedPlaceable typedPlaceable) {
		// The fake flag is not copied, so the copy keeps whatever value the constructor gives it;
		// createCompleteTypedPlaceableCopy carries the flag over.
		final TypedPlaceable copyPlaceable = new TypedPlaceable(typedPlaceable.getClosingType(),
				typedPlaceable.getContent(), typedPlaceable.getType(), typedPlaceable.getIndex());
		copyPlaceable.setDisplayText(typedPlaceable.getDisplayText());
		copyPlaceable.setEquivText(typedPlaceable.getEquivText());
		copyPlaceable.setReferenceId(typedPlaceable.getReferenceId());
		copyPlaceable.setRequired(typedPlaceable.isRequired());
		copyPlaceable.setTagName(typedPlaceable.getTagName());

		return copyPlaceable;
	}

	/**
	 * <p>
	 * Returns a copy of the specified typed placeable which contains all the placeable fields.
	 * </p>
	 * 
	 * @param typedPlaceable
	 *            the specified typed placeable
	 * @return a copy of the specified typed placeable which contains all the placeable fields
	 */
	public static TypedPlaceable createCompleteTypedPlaceableCopy(final TypedPlaceable typedPlaceable) {
		final TypedPlaceable completePlaceableCopy = new TypedPlaceable(typedPlaceable.getClosingType(),
				typedPlaceable.getContent(), typedPlaceable.getType(), typedPlaceable.getIndex());

		completePlaceableCopy.setDisplayText(typedPlaceable.getDisplayText());
		completePlaceableCopy.setEquivText(typedPlaceable.getEquivText());
		completePlaceableCopy.setRequired(typedPlaceable.isRequired());
		completePlaceableCopy.setReferenceId(typedPlaceable.getReferenceId());
		completePlaceableCopy.setTagName(typedPlaceable.getTagName());
		// Copying the fake flag is the only difference from copyTypedPlaceable, so keep the other
		// setters in step between the two methods.
		completePlaceableCopy.setFake(typedPlaceable.isFake());

		return completePlaceableCopy;
	}

	/**
	 * <p>
	 * Returns an isolated typed placeable representation of the specified element based on the specified parameters.
	 * </p>
	 * 
	 * This method could be called with <b>elementText</b> and <b>content</b> that are both <b>null</b>. Depending on
	 * the values of the two parameters is which eventual method of the <b>placeableType</b> gets called:
	 * <ul>
	 * <li><code>placeableType.createPlaceable(PlaceableClosingType closingType, String index)</code> - when both
	 * <b>elementText</b> and <b>content</b> are <b>NULL</b></li>
	 * <li><code>placeableType.createPlaceable(PlaceableClosingType closingType, String content, String index)</code> -
	 * when <b>elementText</b> is <b>NOT NULL</b></li>
	 * <li><code>placeableType.createPlaceable(PlaceableClosingType closingType,
	 * PlaceableContent placeableContent, String index)</code> - when <b>elementText</b> is <b>NULL</b> and
	 * <b>content</b> is <b>NOT NULL</b></li>
	 * </ul>
	 * </p>
	 * 
	 * @param element
	 *            the specified element
	 * @param index
	 *            the specified index
	 * @param elementText
	 *            the specified element text
	 * @param content
	 *            the specified text content
	 * @param placeableType
	 *            the specified placeable type
	 * @return an isolated typed placeable representation of the specified element based on the specified parameters
	 */
	public static TypedPlaceable createIsolatedTypedPlaceable(final Element element, final String index,
			final String elementText, final PlaceableContentBuilder.PlaceableContent content,
			final PlaceableType placeableType) {
		// The pos attribute is mandatory here. A missing attribute, or any value other than
		// exactly "open" or "close", throws a RuntimeException rather than returning null.
		final Attribute posAttribute = element.attribute(XliffAttribute.POS.attribute());
		String posValue = null;

		if (posAttribute != null) {
			posValue = posAttribute.getValue();
			// The comparison is case-sensitive, so "Open" or " open" falls through to the
			// exception, whose message includes the rejected value.
			if ("open".equals(posValue)) {
				// Element text takes precedence over content even when both are given. An empty
				// string still counts as text and selects this overload.
				if (elementText != null) {
					return placeableType.createPlaceable(PlaceableClosingType.OPEN, elementText, index);
				} else if (content != null) {
					return placeableType.createPlaceable(PlaceableClosingType.OPEN, content, index);
				} else {
					return placeableType.createPlaceable(PlaceableClosingType.OPEN, index);
				}
			} else if ("close".equals(posValue)) {
				if (elementText != null) {
					return placeableType.createPlaceable(PlaceableClosingType.CLOSE, elementText, index);
				} else if (content != null) {
					return placeableType.createPlaceable(PlaceableClosingType.CLOSE, content, index);
				} else {
					return placeableType.createPlaceable(PlaceableClosingType.CLOSE, index);
				}
			} else {
				throw new RuntimeException(String.format(Messages.getString("XliffPlaceableTypeHandler.2"), posValue));
			}
		} else {
			throw new RuntimeException(Messages.getString("XliffPlaceableTypeHandler.1"));
		}
	}

	/**
	 * <p>
	 * Returns the value of the display text XLIFF attribute.
	 * </p>
	 * 
	 * @param placeableElement
	 *            the specified XLIFF placeable element
	 * @return the value of the display text XLIFF attribute
	 */
	public static String getDisplayText(final Element placeableElement) {
		// The prefixed attribute wins whenever it is present, even with an empty value. The plain
		// attribute is read only when the prefixed one is absent.
		Attribute displayTextAttribute = placeableElement.attribute(XliffAttribute.GS4TR_DISPLAY_TEXT.attribute());

		if (displayTextAttribute == null) {
			displayTextAttribute = placeableElement.attribute(XliffAttribute.DISPLAY_TEXT.attribute());
		}

		// Null means neither attribute exists. An attribute that is present but empty yields an
		// empty string.
		return displayTextAttribute != null ? displayTextAttribute.getValue() : null;
	}

	/**
	 * <p>
	 * Returns the value of the equivalent text XLIFF attribute
	 * </p>.
	 * 
	 * @param placeableElement
	 *            the specified XLIFF placeable element
	 * @return the value of the equivalent text XLIFF attribute
	 */
	public static String getEquivalentText(final Element placeableElement) {
		final Attribute equivTextAttribute = placeableElement.attribute(XliffAttribute.EQUIVALENT_TEXT.attribute());

		return equivTextAttribute != null ? equivTextAttribute.getValue() : null;
	}

	/**
	 * <p>
	 * Returns the value of the reference id XLIFF attribute
	 * </p>
	 * 
	 * @param placeableElement
	 *            the specified XLIFF placeable element
	 * @return the value of the reference id XLIFF attribute
	 */
	public static String getReferenceId(final Element placeableElement) {
		final Attribute ridAttribute = placeableElement.attribute(XliffAttribute.REFERENCE_ID.attribute());

		if (ridAttribute != null) {
			return ridAttribute.getValue();
		}

		return null;
	}

	/**
	 * <p>
	 * Tells whether the specified XLIFF placeable element is <i>fake</i>.
	 * </p>
	 * 
	 * @param placeableElement
	 *            the specified XLIFF placeable element
	 * @return <b>TRUE</b> if <b><i>placeableElement</i></b> is <i>fake</i> otherwise it returns <b>FALSE</b>
	 */
	public static boolean isPlaceableFake(final Element placeableElement) {
		// This uses the same lookup order as getDisplayText, so a prefixed "false" hides a plain
		// "true".
		Attribute isFakeAttribute = placeableElement.attribute(XliffAttribute.GS4TR_PLACEABLE_FAKE.attribute());

		if (isFakeAttribute == null) {
			isFakeAttribute = placeableElement.attribute(XliffAttribute.PLACEABLE_FAKE.attribute());
		}

		if (isFakeAttribute == null) {
			return false;
		}

		// Boolean.parseBoolean accepts only "true" in any letter case. Values such as "1", "yes"
		// or " true" give false, as does an absent attribute.
		return Boolean.parseBoolean(isFakeAttribute.getValue());
	}

	/**
	 * <p>
	 * Tells whether the specified placeable is <i>required</i>.
	 * </p>
	 * 
	 * @param placeableElement
	 *            the specified placeable
	 * @return <b>TRUE</b> if <b><i>placeableElement</i></b> is <i>required</i> otherwise it returns <b>FALSE</b>
	 */
	public static boolean isPlaceableRequired(final Element placeableElement) {
		// Lookup order and parsing match isPlaceableFake: the prefixed attribute comes first, and
		// only "true", ignoring case, makes the placeable required.
		Attribute isRequiredAttribute = placeableElement.attribute(XliffAttribute.GS4TR_PLACEABLE_REQUIRED.attribute());

		if (isRequiredAttribute == null) {
			isRequiredAttribute = placeableElement.attribute(XliffAttribute.PLACEABLE_REQUIRED.attribute());
		}

		if (isRequiredAttribute == null) {
			return false;
		}

		return Boolean.parseBoolean(isRequiredAttribute.getValue());
	}
}
