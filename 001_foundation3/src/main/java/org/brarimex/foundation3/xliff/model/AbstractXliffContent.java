/*
 * Abstract base for XLIFF segment content that turns a subclass-supplied dom4j element into a
 * sequence of text holders (plain text and placeables) and derives plain-text, XML and
 * translation-memory strings from it. Most views walk a TextHolderIterator. That iterator either
 * flattens mrk markers over the raw content or builds a filtered node list in which "x-revision"
 * tracked changes are accepted or rejected. The placeable manager comes from the paragraph's
 * document when one is reachable, otherwise a default one is created. Subclasses supply
 * provideXliffContent and createContent, and copyContent rebuilds content through a segment
 * builder. Private helpers test whether the whole content is one revision or an unbroken chain of
 * revisions of one type.
 */
package org.brarimex.foundation3.xliff.model;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Element;
import org.dom4j.Node;
import org.brarimex.foundation3.placeables.Placeable;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableCreator;
import org.brarimex.foundation3.placeables.PlaceableManager;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.RevisionPlaceable;
import org.brarimex.foundation3.placeables.StylePlaceable;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.TXLFWriter;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.placeables.XliffPlaceableCreator;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.brarimex.foundation3.xml.XmlUtils;

public abstract class AbstractXliffContent implements XliffContent {

	/**
	 * Chooses which side of tracked changes survives in populateChangedContent: ACCEPT_CHANGES
	 * keeps revisions of type 0 and drops type 1, REJECT_CHANGES keeps type 1 and drops type 0.
	 */
	private enum RevisionHandlerType {
		ACCEPT_CHANGES, REJECT_CHANGES;
	}

	/**
	 * Static, shared list of tag names that removeUnsupportedTags unwraps, keeping their children
	 * in place of the tag.
	 */
	private static List<String> UNSUPPORTED_TAG_NAMES = new ArrayList<String>(2);

	static {
		UNSUPPORTED_TAG_NAMES.add("mrk");
		UNSUPPORTED_TAG_NAMES.add("hi");
	}

	/**
	 * May be null; the iterator factories then fall back to a default placeable manager.
	 */
	private XliffParagraph _paragraph;

	/**
	 * Set only through setIndex and returned unchanged by getIndex.
	 */
	private String _index;

	public AbstractXliffContent(final XliffParagraph paragraph) {
		_paragraph = paragraph;
	}

	/**
	 * This method is intended to get translatable text from documents.
	 */
	@Override
	public String extractTextOnly() {
		// Only non-placeable holders contribute, so placeable text is dropped entirely: "Hello ",
		// bpt, "world" gives "Hello world".
		final StringBuilder textOnly = new StringBuilder();
		for (final TextHolder textHolder : getTextHolderIterator()) {
			if (!(textHolder instanceof Placeable)) {
				textOnly.append(textHolder.getText());
			}
		}

		return textOnly.toString();
	}

	@Override
	public String extractAcceptedChangesTextOnly() {
		return extractTextOnly(RevisionHandlerType.ACCEPT_CHANGES);
	}

	@Override
	public String extractRejectedChangesTextOnly() {
		return extractTextOnly(RevisionHandlerType.REJECT_CHANGES);
	}

	/**
	 * Same as extractTextOnly, but over the node list filtered for the chosen revision side.
	 */
	private String extractTextOnly(RevisionHandlerType type) {
		final StringBuilder textOnly = new StringBuilder();
		for (final TextHolder textHolder : getTextHolderIterator(type)) {
			if (!(textHolder instanceof Placeable)) {
				textOnly.append(textHolder.getText());
			}
		}

		return textOnly.toString();
	}

	public String getIndex() {
		return _index;
	}

	public String getStringRepresentation() {
		// Serialises the whole element including its own start and end tag, unlike
		// getXliffContent, which returns only the inner XML.
		final StringWriter sw = new StringWriter();
		final TXLFWriter w = new TXLFWriter(sw);
		try {
			w.write(provideXliffContent());
			w.close();
		} catch (final IOException e) {
			throw new RuntimeException(Messages.getString("AbstractXliffContent.3"), e); //$NON-NLS-1$
		}

		return sw.toString();
	}

	@Override
	public TextHolderIterator getTextHolderIterator() {
		// Lookup chain: paragraph, then its document, then that document's manager; a break at any
		// link leads to the default manager.
		PlaceableManager placeableManager = null;
		final XliffParagraph paragraph = getParagraph();
		if (paragraph != null) {
			final XliffDocument document = paragraph.getDocument();
			if (document != null) {
				placeableManager = document.getPlaceableManager();
			}
		}

		if (placeableManager == null) {
			placeableManager = XliffUtils.createDefaultPlaceableManager();
		}

		return new TextHolderIterator(placeableManager);
	}

	@Override
	public TextHolderIterator getAcceptedChangesTextHolderIterator() {
		return getTextHolderIterator(RevisionHandlerType.ACCEPT_CHANGES);
	}

	@Override
	public TextHolderIterator getRejectedChangesTextHolderIterator() {
		return getTextHolderIterator(RevisionHandlerType.REJECT_CHANGES);
	}

	/**
	 * Same manager lookup as the public factory; passing the type selects the constructor that
	 * filters revisions.
	 */
	private TextHolderIterator getTextHolderIterator(RevisionHandlerType type) {
		PlaceableManager placeableManager = null;
		final XliffParagraph paragraph = getParagraph();
		if (paragraph != null) {
			final XliffDocument document = paragraph.getDocument();
			if (document != null) {
				placeableManager = document.getPlaceableManager();
			}
		}

		if (placeableManager == null) {
			placeableManager = XliffUtils.createDefaultPlaceableManager();
		}

		return new TextHolderIterator(placeableManager, type);
	}

	@Override
	public String getTextWithWhite() {
		// Typed placeables contribute their equiv text only when it is non-empty and nothing
		// otherwise; every other holder contributes its text.
		final StringBuilder result = new StringBuilder();
		for (final TextHolder obj : getTextHolderIterator()) {
			if (obj instanceof TypedPlaceable) {
				final TypedPlaceable tag = (TypedPlaceable) obj;
				if (StringUtils.isNotEmpty(tag.getEquivText())) {
					result.append(tag.getEquivText());
				}
			} else {
				result.append(obj.getText());
			}
		}

		return result.toString();
	}

	@Override
	public String getAcceptedChangesTextWithWhite() {
		return getTextWithWhite(RevisionHandlerType.ACCEPT_CHANGES);
	}

	@Override
	public String getRejectedChangesTextWithWhite() {
		return getTextWithWhite(RevisionHandlerType.REJECT_CHANGES);
	}

	private String getTextWithWhite(RevisionHandlerType type) {
		final StringBuilder result = new StringBuilder();
		for (final TextHolder obj : getTextHolderIterator(type)) {
			if (obj instanceof TypedPlaceable) {
				final TypedPlaceable tag = (TypedPlaceable) obj;
				if (StringUtils.isNotEmpty(tag.getEquivText())) {
					result.append(tag.getEquivText());
				}
			} else {
				result.append(obj.getText());
			}
		}

		return result.toString();
	}

	/**
	 * Compares each placeable's string index with String.valueOf(index), so 3 matches "3"; the
	 * first match wins and null is returned when none matches.
	 */
	public TypedPlaceable getTypedPlaceable(final Integer index) {
		TypedPlaceable result = null;
		for (final TextHolder holder : getTextHolderIterator()) {
			if (holder instanceof TypedPlaceable) {
				final TypedPlaceable placeable = (TypedPlaceable) holder;
				if (placeable.getIndex().equals(String.valueOf(index))) {
					result = placeable;
					break;
				}
			}
		}

		return result;
	}

	public List<TypedPlaceable> getTypedPlaceablesList() {
		final List<TypedPlaceable> placeablesList = new ArrayList<TypedPlaceable>();
		for (final TextHolder holder : getTextHolderIterator()) {
			if (holder instanceof TypedPlaceable) {
				final TypedPlaceable placeable = (TypedPlaceable) holder;
				placeablesList.add(placeable);
			}
		}

		return placeablesList;
	}

	@Override
	public String getXliffContent() {
		// Raw inner XML of the element, with revision tags left as they are.
		return XmlUtils.getInnerXml(provideXliffContent());
	}

	@Override
	public String getAcceptedChangesXliffContent() {
		return getXliffContent(RevisionHandlerType.ACCEPT_CHANGES);
	}

	@Override
	public String getRejectedChangesXliffContent() {
		return getXliffContent(RevisionHandlerType.REJECT_CHANGES);
	}

	/**
	 * Rebuilds XML from the filtered holders: placeables are written as their element XML and text
	 * is entity-encoded; mrk wrappers disappear because the iterator has already flattened them.
	 */
	private String getXliffContent(RevisionHandlerType type) {
		final TextHolderIterator textHolderIterator = getTextHolderIterator(type);
		final StringBuffer buffer = new StringBuffer();
		for (final TextHolder textHolder : textHolderIterator) {
			if (textHolder instanceof TypedPlaceable) {
				final TypedPlaceable placeable = (TypedPlaceable) textHolder;
				buffer.append(placeable.getPlaceableElement().asXML());
			} else {
				buffer.append(XmlUtils.encodeXmlEntities(textHolder.getText()));
			}
		}

		return buffer.toString();
	}

	protected TranslatableContentBuilder getSegmentContentBuilderInstance() {
		return new XliffTranslatableContentBuilder(TranslatableContentBuilder.TranslatableContentType.SEGMENT);
	}

	@Override
	public String getXliffContentForTm() {
		return XmlUtils.getInnerXmlForTm(provideXliffContent());
	}

	@Override
	public String getAcceptedChangesXliffContentForTm() {
		return getXliffContentForTm(RevisionHandlerType.ACCEPT_CHANGES);
	}

	@Override
	public String getRejectedChangesXliffContentForTm() {
		return getXliffContentForTm(RevisionHandlerType.REJECT_CHANGES);
	}

	private String getXliffContentForTm(RevisionHandlerType type) {
		final TextHolderIterator textHolderIterator = getTextHolderIterator(type);
		final StringBuffer buffer = new StringBuffer();
		for (final TextHolder textHolder : textHolderIterator) {
			if (textHolder instanceof TypedPlaceable) {
				final TypedPlaceable placeable = (TypedPlaceable) textHolder;
				final Element element = placeable.getPlaceableElement();
				final String name = element.getName();
				// For TM, paired and placeholder tags become empty elements: bpt becomes bx, ept
				// becomes ex, ph becomes x, and it keeps its name. For example, a bpt with id "1"
				// whose content is an encoded bold tag becomes an empty bx with id "1".
				if (name.equals("bpt") || name.equals("ept") || name.equals("ph") || name.equals("it")) {
					// Work on a clone so that clearing content and renaming do not alter the
					// element in the document.
					final Element clone = (Element) element.clone();
					clone.clearContent();
					if (name.equals("bpt")) {
						clone.setName("bx");
					}
					else if (name.equals("ept")) {
						clone.setName("ex");
					}
					else if (name.equals("ph")) {
						clone.setName("x");
					}
					buffer.append(clone.asXML());
				} else {
					buffer.append(element.asXML());
				}
			} else {
				buffer.append(XmlUtils.encodeXmlEntities(textHolder.getText()));
			}
		}

		return buffer.toString();
	}

	@Override
	public String getXliffTextContent() {
		return XmlUtils.getInnerText(provideXliffContent());
	}

	/**
	 * Subclass factory that turns a serialised content string into a new content object;
	 * copyContent relies on it.
	 */
	abstract XliffContent createContent(String content);

	@Override
	public XliffContent copyContent() {
		// Feeds each holder to a segment content builder (isolated placeables, paired placeables
		// and text each through their own method), then passes the built string to createContent.
		final TranslatableContentBuilder contentBuilder = getSegmentContentBuilderInstance();
		final TextHolderIterator textHolderIterator = getTextHolderIterator();
		for (final TextHolder textHolder : textHolderIterator) {
			if (textHolder instanceof TypedPlaceable) {
				final TypedPlaceable placeable = (TypedPlaceable) textHolder;
				if (placeable.isIsolated()) {
					contentBuilder.addIsolatedPlaceable(placeable);
				} else {
					contentBuilder.addPlaceable(placeable);
				}

			} else {
				contentBuilder.addText(textHolder.getText());
			}
		}

		return createContent(contentBuilder.getTranslatableContent().getContent());
	}

	@Override
	public String getAcceptedChangesXliffTextContent() {
		return getXliffTextContent(RevisionHandlerType.ACCEPT_CHANGES);
	}

	@Override
	public String getRejectedChangesXliffTextContent() {
		return getXliffTextContent(RevisionHandlerType.REJECT_CHANGES);
	}

	/**
	 * Placeables with an empty content list are skipped; the others contribute their text, and
	 * non-placeable holders are appended through string conversion of the holder object.
	 */
	private String getXliffTextContent(RevisionHandlerType type) {
		final TextHolderIterator textHolderIterator = getTextHolderIterator(type);
		final StringBuffer buffer = new StringBuffer();
		for (final TextHolder textHolder : textHolderIterator) {
			if (textHolder instanceof TypedPlaceable) {
				final TypedPlaceable placeable = (TypedPlaceable) textHolder;

				// skip empty placeables
				if (placeable.getContent().size() == 0) {
					continue;
				}

				buffer.append(placeable.getText());
			} else {
				buffer.append(textHolder);
			}
		}

		return buffer.toString();
	}

	@Override
	public String replacePlaceables(final String replacement) {
		// Every placeable becomes the same replacement string, so "A", ph, "B" with "#" gives
		// "A#B".
		final StringBuilder builder = new StringBuilder();
		for (final TextHolder textHolder : getTextHolderIterator()) {
			if (!(textHolder instanceof Placeable)) {
				builder.append(textHolder.getText());
			} else {
				builder.append(replacement);
			}
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		// Writes the start tag by hand from the element name and its escaped attributes, then the
		// inner XML, then the end tag.
		final StringBuilder result = new StringBuilder();

		final Element contentElement = provideXliffContent();
		final String contentElementName = contentElement.getName();
		result.append('<').append(contentElementName);
		result.append(getElementAtributes(contentElement));
		result.append('>');
		result.append(XmlUtils.getInnerXml(contentElement));
		result.append("</").append(contentElementName).append('>'); //$NON-NLS-1$

		return result.toString();
	}

	private String getElementAtributes(final Element element) {
		final StringBuilder result = new StringBuilder();

		final List<Attribute> attributes = element.attributes();
		for (final Attribute attribute : attributes) {
			// "&" is replaced first so that the entities inserted by the later replacements are
			// not escaped again; a<"b becomes a&lt;&quot;b.
			result.append(" ").append(attribute.getQualifiedName()). //$NON-NLS-1$
					append("=\"").append(attribute.getStringValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		}

		return result.toString();
	}

	protected XliffParagraph getParagraph() {
		return _paragraph;
	}

	/**
	 * Called afresh by every view and every iterator constructor, so each call sees the element's
	 * current content.
	 */
	protected abstract Element provideXliffContent();

	/**
	 * Unwraps only direct mrk and hi children: a cheap scan returns early when none is present.
	 * Otherwise the content is rebuilt with each such child replaced by clones of its own
	 * children, one level deep. For example, "a", mrk("b", ph), "c" becomes "a", "b", ph, "c".
	 */
	protected void removeUnsupportedTags(final Element element) {
		if ((element == null) || (!element.hasContent())) {
			return;
		}

		boolean hasUnsupportedTags = false;
		for (final String unsupportedTagName : UNSUPPORTED_TAG_NAMES) {
			// The assignment keeps the result of the last test, so the loop stops at the first
			// unsupported tag found.
			if (hasUnsupportedTags = element.element(unsupportedTagName) != null) {
				break;
			}
		}

		if (!hasUnsupportedTags) {
			return;
		}

		final List<Node> elementContent = element.content();
		final List<Node> newContent = new ArrayList<Node>();
		for (final Node elementNode : elementContent) {

			if (UNSUPPORTED_TAG_NAMES.contains(elementNode.getName())) {
				final Node unsupportedNode = elementNode;
				if (unsupportedNode.hasContent()) {
					final List<Node> unsupportedElementChildren = ((Branch) unsupportedNode).content();
					for (final Node unsupportedElementChild : unsupportedElementChildren) {
						// Clones are added rather than the nodes themselves, so setContent
						// receives copies instead of nodes still attached to their current parent.
						newContent.add((Node) unsupportedElementChild.clone());
					}
				}
			} else {
				newContent.add((Node) elementNode.clone());
			}
		}

		element.setContent(newContent);
	}

	protected void setIndex(final String index) {
		_index = index;
	}

	/**
	 * Requires non-empty content, because the helper calls get(0) and the code calls next()
	 * without a check. The first holder, after any wrapping style pairs are removed, must open a
	 * revision of the given type. With a single such opening, the last holder must close that same
	 * reference id. For example, open(r1), "text", close(r1) returns true.
	 */
	protected boolean doesEntireContentRepresentSameRevisionType(int revisionTypeValue) {
		final TextHolderIterator textHolderIterator = getTextHolderIterator();
		List<TextHolder> textHolders = new ArrayList<TextHolder>();
		// forEach uses iterator(), which returns the iterator itself, so this drains it into the
		// list.
		textHolderIterator.forEach(textHolders::add);

		List<TextHolder> noFormattingHolders = removeSurroindingStylePlaceables(textHolders);
		Iterator<TextHolder> holdersIterator = noFormattingHolders.iterator();

		TextHolder textHolder = holdersIterator.next();
		if (isOpeningRevisionTag(textHolder, revisionTypeValue)) {
			String rId = ((TypedPlaceable) textHolder).getReferenceId();
			// Counts openings over the unstripped content with a fresh iterator; two or more
			// switch to the chain check starting just after the first opening.
			if (isThereMoreThanOneChangeOfSameRevisionType(revisionTypeValue)) {
				return doesContentContainOnlyChanges(holdersIterator, revisionTypeValue, rId);
			}
			// Advances to the last holder so that only the final element is tested as the closing
			// tag.
			while (holdersIterator.hasNext()) {
				textHolder = holdersIterator.next();
			}
			if (isClosingRevisionTag(textHolder, rId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Peels matching pairs from both ends while both ends are style placeables with equal
	 * reference ids. For [s1, s2, X, s2, s1] two pairs are peeled and [X] is returned. The list is
	 * returned unchanged when the ends are not styles or the outer pair does not match.
	 */
	private List<TextHolder> removeSurroindingStylePlaceables(List<TextHolder> textHolders) {
		if (textHolders.get(0) instanceof StylePlaceable && textHolders.get(textHolders.size() - 1) instanceof StylePlaceable) {
			List<TextHolder> result = new ArrayList<TextHolder>();
			int i = 0;
			while (i <= (textHolders.size() / 2) && textHolders.get(i) instanceof StylePlaceable && textHolders.get(textHolders.size() - i - 1) instanceof StylePlaceable && ((TypedPlaceable) textHolders.get(i)).getReferenceId().equals(((TypedPlaceable) textHolders.get(textHolders.size() - i - 1)).getReferenceId()))
				i++;
			if (i > 0) {
				for (int j = i; j < textHolders.size() - i; j++)
					result.add(textHolders.get(j));
				return result;
			}
		}
		return textHolders;
	}

	/**
	 * True as soon as any placeable has the type "x-revision".
	 */
	protected boolean doesContentContainTrackChangesTags() {
		for (final TextHolder textHolder : getTextHolderIterator()) {
			if (textHolder instanceof Placeable) {
				TypedPlaceable placeable = (TypedPlaceable) textHolder;
				if (placeable.getType().getType().equals("x-revision")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An opening revision tag needs the "x-revision" type, the OPEN closing type and the exact
	 * revision type value.
	 */
	private boolean isOpeningRevisionTag(TextHolder textHolder, int revisionTypeValue) {
		if (textHolder instanceof Placeable) {
			TypedPlaceable placeable = (TypedPlaceable) textHolder;
			if (placeable.getType().getType().equals("x-revision") && placeable.getClosingType() == PlaceableClosingType.OPEN && ((RevisionPlaceable) placeable).getRevisionInfo().getRevisionType() == revisionTypeValue)
				return true;
		}
		return false;
	}

	/**
	 * A closing revision tag is matched by reference id only, not by revision type.
	 */
	private boolean isClosingRevisionTag(TextHolder textHolder, String rId) {
		if (textHolder instanceof Placeable) {
			TypedPlaceable placeable = (TypedPlaceable) textHolder;
			if (placeable.getType().getType().equals("x-revision") && placeable.getClosingType() == PlaceableClosingType.CLOSE && placeable.getReferenceId().equals(rId))
				return true;
		}
		return false;
	}

	/**
	 * Returns on the second matching opening instead of counting the whole content.
	 */
	private boolean isThereMoreThanOneChangeOfSameRevisionType(int revisionTypeValue) {
		final TextHolderIterator textHolderIterator = getTextHolderIterator();
		int revisionOpeningTags = 0;
		while (textHolderIterator.hasNext()) {
			if (isOpeningRevisionTag(textHolderIterator.next(), revisionTypeValue))
				revisionOpeningTags++;
			if (revisionOpeningTags > 1)
				return true;
		}
		return false;
	}

	/**
	 * Holders between an opening and its closing are skipped. After each closing, the content must
	 * either end (true) or continue at once with another opening of the same type, and the check
	 * then recurses with that opening's id. For example, open(r1) "a" close(r1) open(r2) "b"
	 * close(r2) is true, but adding text between close(r1) and open(r2) gives false.
	 */
	private boolean doesContentContainOnlyChanges(Iterator<TextHolder> iterator, int revisionTypeValue, String rId) {
		while (iterator.hasNext()) {
			TextHolder textHolder = iterator.next();
			if (isClosingRevisionTag(textHolder, rId)) {
				if (iterator.hasNext()) {
					textHolder = iterator.next();
					if (isOpeningRevisionTag(textHolder, revisionTypeValue)) {
						rId = ((TypedPlaceable) textHolder).getReferenceId();
						return doesContentContainOnlyChanges(iterator, revisionTypeValue, rId);
					} else {
						return false;
					}
				} else
					return true;
			}
		}
		return false;
	}

	/**
	 * Both the Iterable and the ListIterator: iterator() returns this same object, so one for-each
	 * consumes it and a second loop over the same instance yields nothing. Nodes are captured at
	 * construction, while holders are created on each next or previous call.
	 */
	public class TextHolderIterator implements Iterable<TextHolder>, ListIterator<TextHolder> {

		/**
		 * Node list captured once at construction; later edits to the element are not seen.
		 */
		private ListIterator<Node> _iterator;

		private PlaceableCreator _placeableCreator;

		/**
		 * default constructor
		 * 
		 * @param placeableManager
		 */
		public TextHolderIterator(final PlaceableManager placeableManager) {
			List<Node> list = new ArrayList<Node>();
			getContent(provideXliffContent(), list);
			_iterator = new XliffListIteratorImpl<Node>(list);
			_placeableCreator = new XliffPlaceableCreator(placeableManager);
		}

		/**
		 * Creates an iterator over the content with tracked changes resolved
		 * according to the given type
		 * 
		 * @param placeableManager
		 * @param type
		 */
		private TextHolderIterator(final PlaceableManager placeableManager, RevisionHandlerType type) {
			// The placeable creator must exist before populateChangedContent, which uses it to
			// classify nodes.
			List<Node> changedContent = new ArrayList<>();
			_placeableCreator = new XliffPlaceableCreator(placeableManager);
			populateChangedContent(provideXliffContent(), changedContent, type);
			_iterator = new XliffListIteratorImpl<Node>(changedContent);
		}

		@Override
		public void add(final TextHolder e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasNext() {
			return _iterator.hasNext();
		}

		@Override
		public boolean hasPrevious() {
			return _iterator.hasPrevious();
		}

		@Override
		public Iterator<TextHolder> iterator() {
			return this;
		}

		@Override
		public TextHolder next() {
			// Returns null instead of throwing when exhausted.
			if (!_iterator.hasNext()) {
				return null;
			}

			final PlaceableCreator placeableCreator = getPlaceableCreator();
			final Node node = _iterator.next();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Element names outside PlaceableTagName are rejected; text nodes become plain
				// TextHolders, and any other node kind also throws.
				if (!validPlaceable(node.getName())) {
					throw new RuntimeException(String.format(Messages.getString("AbstractXliffContent.1"),
							node.getName()));
				}
				return placeableCreator.createPlaceable((Element) node);
			} else if (node.getNodeType() == Node.TEXT_NODE) {
				return createTextInstance(node.getText());
			}

			throw new RuntimeException(Messages.getString("AbstractXliffContent.2")); //$NON-NLS-1$
		}

		@Override
		public int nextIndex() {
			return _iterator.nextIndex();
		}

		@Override
		public TextHolder previous() {
			// Mirrors next: null at the start, the same validation and the same conversion.
			if (!_iterator.hasPrevious()) {
				return null;
			}

			final PlaceableCreator placeableCreator = getPlaceableCreator();
			final Node node = _iterator.previous();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (!validPlaceable(node.getName())) {
					throw new RuntimeException(String.format(Messages.getString("AbstractXliffContent.1"),
							node.getName()));
				}
				return placeableCreator.createPlaceable((Element) node);
			} else if (node.getNodeType() == Node.TEXT_NODE) {
				return createTextInstance(node.getText());
			}

			throw new RuntimeException(Messages.getString("AbstractXliffContent.2")); //$NON-NLS-1$
		}

		@Override
		public int previousIndex() {
			return _iterator.previousIndex();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(TextHolder e) {
			throw new UnsupportedOperationException();
		}

		private TextHolder createTextInstance(String text) {
			return new TextHolder(text);
		}

		/**
		 * Recursively inlines the children of mrk elements in document order and omits the mrk tag
		 * itself; all other nodes are added as the live nodes, not copies.
		 */
		private void getContent(final Element contentElement, final List<Node> content) {
			final List<Node> contentNodes = contentElement.content();
			for (final Node node : contentNodes) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					final Element elementNode = (Element) node;
					if (elementNode.getName().equals(XliffTag.MARKER.tag())) {
						getContent(elementNode, content);
					} else {
						content.add(node);
					}
				} else {
					content.add(node);
				}
			}
		}

		/**
		 * Builds the node list for one revision side. Revision tags are never copied; for a
		 * dropped revision, the tags and the text between them are skipped. For example, under
		 * ACCEPT, "a" open0(r1) "b" close(r1) open1(r2) "c" close(r2) "d" yields "a", "b", "d";
		 * REJECT yields "a", "c", "d". Each nested mrk recurses with fresh tracking lists but
		 * appends to the same output list.
		 */
		private void populateChangedContent(final Element xliffContent, final List<Node> changedContentList, RevisionHandlerType type) {
			final List<Node> xliffContentNodes = xliffContent.content();
			final PlaceableCreator placeableCreator = getPlaceableCreator();

			// Looks only at direct children of this element, and each element child goes through
			// createPlaceable.
			boolean segmentHasRevisions = checkIfSegmentHasRevisions(xliffContentNodes, placeableCreator);
			// Reference ids of revisions currently open on the kept side, of revisions currently
			// open on the dropped side, and of non-revision openings seen so far.
			List<String> neededRevisionTagRefId = new ArrayList<String>();
			List<String> unneededRevisionTagRefId = new ArrayList<String>();
			List<String> allOpenNonRevisionTagsRIds = new ArrayList<String>();

			for (final Node node : xliffContentNodes) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					final String nodeName = node.getName();
					final Element elementNode = (Element) node;
					if (nodeName.equals(XliffTag.MARKER.tag())) {
						populateChangedContent(elementNode, changedContentList, type);
						continue;
					} else if (nodeName.equals(PlaceableTagName.IT.tagName()) || nodeName.equals(PlaceableTagName.BPT.tagName()) || nodeName.equals(PlaceableTagName.EPT.tagName()) || nodeName.equals(PlaceableTagName.BX.tagName()) || nodeName.equals(PlaceableTagName.EX.tagName())) {
						TextHolder textHolder = placeableCreator.createPlaceable(elementNode);
						TypedPlaceable placeable = (TypedPlaceable) textHolder;
						String placeableType = placeable.getType().getType();
						String placeableRefId = placeable.getReferenceId();

						if (!placeableType.equals("x-revision")) {
							if (placeable.isOpeningTag() || (placeable.isIsolated() && elementNode.attributeValue(XliffAttribute.POS.attribute()).equals("open"))) {
								allOpenNonRevisionTagsRIds.add(placeableRefId);
							}
						}

						if (!placeableType.equals("x-revision")) {
							// A closing tag counts only when its opening was recorded, so orphan
							// closings fall through to the later checks.
							if ((placeable.isClosingTag() || (placeable.isIsolated() && elementNode.attributeValue(XliffAttribute.POS.attribute()).equals("close")))
									&& allOpenNonRevisionTagsRIds.contains(placeableRefId)) {
								Node lastNode = null;
								int numberOfNodesInList = changedContentList.size();
								if (numberOfNodesInList > 0) {
									lastNode = changedContentList.get(numberOfNodesInList - 1);
								}
								// In a segment with revisions, a closing that directly follows the
								// node carrying its own reference id removes that node instead of
								// being added, so a pair left empty by filtering vanishes. With no
								// kept node yet, remove(null) changes nothing and the closing is
								// dropped.
								if (lastNode != null && (!segmentHasRevisions || !placeableRefId.equals(getRefId(lastNode, placeableCreator)))) {
									changedContentList.add(node);
								} else {
									changedContentList.remove(lastNode);
								}
								continue;
							}

							// Inside a dropped revision, only opening tags can survive, and only
							// those whose closing does not fall inside the dropped span.
							if (!unneededRevisionTagRefId.isEmpty()) {
								if (placeable.isOpeningTag() || (placeable.isIsolated() && elementNode.attributeValue(XliffAttribute.POS.attribute()).equals("open"))) {
									if (segmentHasRevisions && doesPlaceableCloseByTheRevisionEnd(placeableRefId, unneededRevisionTagRefId, xliffContentNodes, placeableCreator)) {
										// Forgetting the opening makes its later closing miss the
										// check above, so it is dropped as well.
										allOpenNonRevisionTagsRIds.remove(placeableRefId);
									} else {
										changedContentList.add(node);
									}
								}
								continue;
							}
						} else { // check revision type
							// Revision tags are consumed by the lists rather than output; a
							// revision tag matching no rule falls through and is kept.
							if (type == RevisionHandlerType.ACCEPT_CHANGES) {
								if (placeable.isOpeningTag()) {
									int revisionType = ((RevisionPlaceable) placeable).getRevisionInfo().getRevisionType();
									if (revisionType == 0) {
										neededRevisionTagRefId.add(placeableRefId);
										continue;
									} else if (revisionType == 1) {
										unneededRevisionTagRefId.add(placeableRefId);
										continue;
									}
								} else if (placeable.isClosingTag()) {
									if (neededRevisionTagRefId.contains(placeableRefId)) {
										neededRevisionTagRefId.remove(placeableRefId);
										continue;
									} else if (unneededRevisionTagRefId.contains(placeableRefId)) {
										unneededRevisionTagRefId.remove(placeableRefId);
										continue;
									}
								}
							} else if (type == RevisionHandlerType.REJECT_CHANGES) {
								if (placeable.isOpeningTag()) {
									int revisionType = ((RevisionPlaceable) placeable).getRevisionInfo().getRevisionType();
									if (revisionType == 1) {
										neededRevisionTagRefId.add(placeableRefId);
										continue;
									} else if (revisionType == 0) {
										unneededRevisionTagRefId.add(placeableRefId);
										continue;
									}
								} else if (placeable.isClosingTag()) {
									if (neededRevisionTagRefId.contains(placeableRefId)) {
										neededRevisionTagRefId.remove(placeableRefId);
										continue;
									} else if (unneededRevisionTagRefId.contains(placeableRefId)) {
										unneededRevisionTagRefId.remove(placeableRefId);
										continue;
									}
								}
							}
						}
					} else {
						// Non-placeable elements such as ph are kept only when no dropped revision
						// is open.
						if (unneededRevisionTagRefId.isEmpty()) {
							changedContentList.add(node);
						}
						continue;
					}
					// Reached by non-revision placeables outside a dropped revision and by
					// revision tags matching no rule.
					changedContentList.add(node);

				} else {
					// Text and other non-element nodes follow the same rule as non-placeable
					// elements.
					if (unneededRevisionTagRefId.isEmpty()) {
						changedContentList.add(node);
					}
				}
			}
		}

		private boolean checkIfSegmentHasRevisions(List<Node> xliffContentNodes, PlaceableCreator placeableCreator) {

			// Returns false for a null or empty list.
			if (xliffContentNodes != null && !xliffContentNodes.isEmpty()) {
				for (final Node node : xliffContentNodes) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						final Element elementNode = (Element) node;
						TextHolder textHolder = placeableCreator.createPlaceable(elementNode);
						TypedPlaceable placeable = (TypedPlaceable) textHolder;
						if (placeable.getType().getType().equals("x-revision")) {
							return true;
						}
					}
				}
			}
			return false;
		}

		private PlaceableCreator getPlaceableCreator() {
			return _placeableCreator;
		}

		/**
		 * True only when the name equals the tag name of some PlaceableTagName constant.
		 */
		private boolean validPlaceable(final String placeableName) {
			for (final PlaceableTagName tagEnum : PlaceableTagName.values()) {
				if (placeableName.equals(tagEnum.tagName())) {
					return true;
				}
			}

			return false;
		}

	}
	
	/**
	 * Reference id of the placeable built from an element node; text nodes and non-typed results
	 * give null, which never equals a closing's id.
	 */
	private String getRefId(Node node, PlaceableCreator placeableCreator) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			final Element elementNode = (Element) node;
			TextHolder textHolder = placeableCreator.createPlaceable(elementNode);
			if(textHolder instanceof TypedPlaceable) {
				TypedPlaceable placeable = (TypedPlaceable) textHolder;
				return placeable.getReferenceId();
			}
		}
		return null;
	}

	/**
	 * Scans this level's nodes from the start. The first dropped-revision tag sets inRevision; a
	 * second one ends the scan with false; a closing of the given placeable seen while inRevision
	 * gives true. For example, rev(r1) bpt(5) "x" ept(5) rev-close(r1) is true, but with ept(5)
	 * after rev-close(r1) the answer is false.
	 */
	private boolean doesPlaceableCloseByTheRevisionEnd(String openingPlaceableRefId, List<String> unneededRevisionRefId, List<Node> nodesList, PlaceableCreator placeableCreator) {
		Iterator<Node> nodesIterator = nodesList.iterator();
		boolean inRevision = false;
		while (nodesIterator.hasNext()) {
			Node node = nodesIterator.next();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				final String nodeName = node.getName();
				final Element elementNode = (Element) node;
				if (nodeName.equals(PlaceableTagName.IT.tagName()) || nodeName.equals(PlaceableTagName.BPT.tagName()) || nodeName.equals(PlaceableTagName.EPT.tagName()) || nodeName.equals(PlaceableTagName.BX.tagName()) || nodeName.equals(PlaceableTagName.EX.tagName())) {
					TextHolder textHolder = placeableCreator.createPlaceable(elementNode);
					if (textHolder instanceof TypedPlaceable) {
						TypedPlaceable placeable = (TypedPlaceable) textHolder;
						String currentPlacebleRefId = placeable.getReferenceId();
						if (unneededRevisionRefId.contains(currentPlacebleRefId)) {
							if (!inRevision) {
								inRevision = true;
							} else {
								return false;
							}
						} else if (inRevision && ((placeable.isClosingTag() || (placeable.isIsolated() && elementNode.attributeValue(XliffAttribute.POS.attribute()).equals("close"))))
								&& currentPlacebleRefId.equals(openingPlaceableRefId)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
