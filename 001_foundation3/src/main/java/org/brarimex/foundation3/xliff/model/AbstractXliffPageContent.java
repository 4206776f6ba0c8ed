/*
 * Lets page content be walked paragraph by paragraph through a read-only ListIterator that is also
 * Iterable. When the page has a PagePosition, the iterator walks a copy of its paragraph
 * identifiers and asks the XliffDocument for each paragraph only as it is reached. Otherwise it
 * selects the paragraph group elements under the content element up front and builds an
 * XliffParagraph for each one. Every navigation method branches on which of the two inner
 * iterators was set, and add, remove and set throw UnsupportedOperationException.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;

public abstract class AbstractXliffPageContent {
	public class XliffParagraphIterator implements ListIterator<XliffParagraph>, Iterable<XliffParagraph> {

		/**
		 * initIterator sets exactly one of _paragraphIterator and _paragraphListIterator; the null
		 * check on _paragraphIterator picks the path.
		 */
		private ListIterator<ParagraphIdentifier> _paragraphIterator;
		private List<ParagraphIdentifier> _paragraphIdentifiersList;
		private ListIterator<XliffParagraph> _paragraphListIterator;

		public XliffParagraphIterator() {
			initIterator();
		}

		@Override
		public void add(XliffParagraph e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasNext() {
			if (getParagraphIterator() == null) {
				return getParagraphListIterator().hasNext();
			}
			return getParagraphIterator().hasNext();
		}

		@Override
		public boolean hasPrevious() {
			if (getParagraphIterator() == null) {
				return getParagraphListIterator().hasPrevious();
			}
			return getParagraphIterator().hasPrevious();
		}

		@Override
		public Iterator<XliffParagraph> iterator() {
			// Returns this same cursor, so a for-each loop consumes it, and a second loop starts
			// where the first one stopped.
			return this;
		}

		@Override
		public XliffParagraph next() {
			if (getParagraphIterator() == null) {
				return getParagraphListIterator().next();
			}
			// In identifier mode paragraphs are fetched from the document one at a time, as they
			// are reached.
			return getXliffDocument().getParagraph(getParagraphIterator().next());
		}

		@Override
		public int nextIndex() {
			if (getParagraphIterator() == null) {
				return getParagraphListIterator().nextIndex();
			}
			return getParagraphIterator().nextIndex();
		}

		@Override
		public XliffParagraph previous() {
			if (getParagraphIterator() == null) {
				return getParagraphListIterator().previous();
			}
			return getXliffDocument().getParagraph(getParagraphIterator().previous());
		}

		@Override
		public int previousIndex() {
			if (getParagraphIterator() == null) {
				return getParagraphListIterator().previousIndex();
			}
			return getParagraphIterator().previousIndex();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(XliffParagraph e) {
			throw new UnsupportedOperationException();
		}

		private ListIterator<ParagraphIdentifier> getParagraphIterator() {
			return _paragraphIterator;
		}

		private ListIterator<XliffParagraph> getParagraphListIterator() {
			return _paragraphListIterator;
		}

		private void initIterator() {
			if (getPagePosition() != null) {
				// Copies the identifiers into a list, since the page hands them out as a map's
				// value collection, which has no list iterator.
				_paragraphIdentifiersList = new ArrayList<ParagraphIdentifier>();
				_paragraphIdentifiersList.addAll(getPagePosition().getParagraphIdentifiers());
				_paragraphIterator = new XliffListIteratorImpl<ParagraphIdentifier>(_paragraphIdentifiersList);
			}
			else {
				// Collects the group elements under the content element whose resource type
				// attribute is x-paragraph.
				@SuppressWarnings("unchecked")
				List<Element> paragraphElements = XliffUtils.selectNodes(getContentElement(), XliffAttribute.RESOURCE_TYPE.attribute(), "x-paragraph", true,
						XliffTag.GROUP.tag());
				List<XliffParagraph> paragraphList = new ArrayList<XliffParagraph>(paragraphElements.size());
				for (Element paragraphElement : paragraphElements) {
					String paragraphId = paragraphElement.attributeValue(XliffAttribute.ID_ATTRIBUTE.attribute());
					// Each element is paired with the document's identifier for its id attribute;
					// an id missing from that map gives a null identifier.
					XliffParagraph paragraph = new XliffParagraph(paragraphElement, getXliffDocument().getParagraphIdentifiersMap().get(paragraphId), getXliffDocument());
					paragraphList.add(paragraph);
				}
				_paragraphListIterator = new XliffListIteratorImpl<XliffParagraph>(paragraphList);
			}
		}
	}

	private PagePosition _pagePosition;
	private XliffDocument _xliffDocument;

	public AbstractXliffPageContent(PagePosition textPositions, XliffDocument xliffDocument) {
		_pagePosition = textPositions;
		_xliffDocument = xliffDocument;
	}

	public XliffDocument getXliffDocument() {
		return _xliffDocument;
	}

	/**
	 * The content element corresponding to this page.
	 */
	protected abstract Element getContentElement();

	protected PagePosition getPagePosition() {
		return _pagePosition;
	}
}
