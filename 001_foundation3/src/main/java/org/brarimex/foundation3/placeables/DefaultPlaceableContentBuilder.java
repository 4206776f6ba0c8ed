/*
 * Collects the text pieces of a placeable's content into one DefaultPlaceableContent, created
 * together with the builder. getPlaceableContent returns that same instance each time, and addText
 * appends to it, so content read after the last addText holds every piece in call order.
 */
package org.brarimex.foundation3.placeables;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;

public class DefaultPlaceableContentBuilder implements PlaceableContentBuilder {

	public class DefaultPlaceableContent implements PlaceableContent {

		private List<TextHolder> _textHolders = new ArrayList<>();

		private DefaultPlaceableContent() {
			super();
		}

		@Override
		public ListIterator<TextHolder> contentIterator() {
			return new XliffListIteratorImpl<>(_textHolders);
		}

		@Override
		public int size() {
			return getTextHolders().size();
		}

		private List<TextHolder> getTextHolders() {
			return _textHolders;
		}
	}

	private PlaceableContent _placeableContent = new DefaultPlaceableContent();

	@Override
	public void addSubElement(String subId, String datatype, String type, String paragraphId) {

	}

	@Override
	public void addSubElement(String datatype, String type, String paragraphId) {

	}

	@Override
	public void addText(final String sourceText) {
		// StringUtils.isEmpty is true for both null and "", so both throw, and every stored
		// TextHolder has at least one character.
		if (StringUtils.isEmpty(sourceText)) {
			throw new RuntimeException(Messages.getString("DefaultPlaceableContentBuilder.0")); //$NON-NLS-1$
		}
		getPlaceableContentInternal().getTextHolders().add(new TextHolder(sourceText));
	}

	@Override
	public PlaceableContent getPlaceableContent() {
		return _placeableContent;
	}

	private DefaultPlaceableContent getPlaceableContentInternal() {
		// The cast cannot fail because the private field is only ever assigned a
		// DefaultPlaceableContent, at construction.
		return (DefaultPlaceableContent) _placeableContent;
	}

}
