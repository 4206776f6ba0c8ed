package org.brarimex.foundation3.xliff;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.brarimex.foundation3.placeables.BreakPlaceableType;
import org.brarimex.foundation3.placeables.FontFormatPlaceable;
import org.brarimex.foundation3.placeables.FontFormatPlaceableType;
import org.brarimex.foundation3.placeables.HyperlinkPlaceableType;
import org.brarimex.foundation3.placeables.MergedParagraphPlaceableType;
import org.brarimex.foundation3.placeables.PlaceableManager;
import org.brarimex.foundation3.placeables.PrePlaceableType;
import org.brarimex.foundation3.placeables.RevisionPlaceableType;
import org.brarimex.foundation3.placeables.StylePlaceable;
import org.brarimex.foundation3.placeables.StylePlaceableType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.handler.XliffStringHandler;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentAnnotatesEnum;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;
import org.brarimex.foundation3.xliff.model.XliffWhitespacePositionEnum;
import org.brarimex.foundation3.xliff.placeables.XliffPlaceableManager;
import org.brarimex.foundation3.xliff.placeables.XliffPlaceableTypeHandler;
import org.brarimex.foundation3.xliff.splitmerge.SegmentationUtils;
import org.brarimex.foundation3.xml.XmlSAXParser;
import org.xml.sax.InputSource;

/**
 * Static helpers shared by the XLIFF document model.
 */
public class XliffUtils {

	/**
	 * Name of the wrapper element createElementFromContent parses the content in.
	 */
	private static final String CONTENT_ELEMENT = "content"; //$NON-NLS-1$

	private XliffUtils() {
	}

	/**
	 * A manager that knows the style, break, hyperlink, pre, font-format, revision and
	 * merged-paragraph placeable types. Other types fall back to the universal handler.
	 */
	public static PlaceableManager createDefaultPlaceableManager() {
		PlaceableManager placeableManager = new XliffPlaceableManager();
		placeableManager.addPlaceableTypeHandler(new XliffPlaceableTypeHandler(StylePlaceableType.values()));
		placeableManager.addPlaceableTypeHandler(new XliffPlaceableTypeHandler(BreakPlaceableType.values()));
		placeableManager.addPlaceableTypeHandler(new XliffPlaceableTypeHandler(HyperlinkPlaceableType.createInstance()));
		placeableManager.addPlaceableTypeHandler(new XliffPlaceableTypeHandler(PrePlaceableType.createInstance()));
		placeableManager.addPlaceableTypeHandler(new XliffPlaceableTypeHandler(FontFormatPlaceableType.createInstance()));
		placeableManager.addPlaceableTypeHandler(new XliffPlaceableTypeHandler(RevisionPlaceableType.values()));
		placeableManager.addPlaceableTypeHandler(new XliffPlaceableTypeHandler(MergedParagraphPlaceableType.createInstance()));
		return placeableManager;
	}

	/**
	 * True for the tags that change how text looks (style and font format), the ones that may
	 * surround several segments of a paragraph.
	 */
	public static boolean isRenderableFormattingTag(TypedPlaceable tag) {
		return tag instanceof StylePlaceable || tag instanceof FontFormatPlaceable;
	}

	/**
	 * Parses inline content into a detached element whose children are that content.
	 */
	public static Element createElementFromContent(String content) {
		return createElement(CONTENT_ELEMENT, content);
	}

	public static Element createSourceElement(String content) {
		return createElement(XliffTag.SOURCE.tag(), content);
	}

	public static Element createTargetElement(String content) {
		return createElement(XliffTag.TARGET.tag(), content);
	}

	public static Element createWhitespaceElement(String content) {
		return createElement(XliffTag.WHITESPACE.tag(), content);
	}

	/**
	 * A detached trans-unit holding only a source with the given content.
	 */
	public static Element createSegmentElement(String content) {
		return parse('<' + XliffTag.SEGMENT.tag() + '>' + wrap(XliffTag.SOURCE.tag(), content) + "</" //$NON-NLS-1$
				+ XliffTag.SEGMENT.tag() + '>');
	}

	/**
	 * The id in exactly DEFAULT_ID_BYTE_LENGTH bytes of UTF-8, padded with zero bytes.
	 */
	public static byte[] createIdArray(String id) {
		byte[] result = new byte[XliffConstants.DEFAULT_ID_BYTE_LENGTH];
		byte[] idBytes = id.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(idBytes, 0, result, 0, Math.min(idBytes.length, result.length));
		return result;
	}

	/**
	 * Reverses createIdArray: the bytes up to the first zero byte, read as UTF-8.
	 */
	public static String createIdString(byte[] idArray) {
		int length = 0;
		while (length < idArray.length && idArray[length] != 0) {
			length++;
		}
		return new String(idArray, 0, length, StandardCharsets.UTF_8);
	}

	/**
	 * Null when the annotates attribute is absent or holds another value.
	 */
	public static XliffSegmentAnnotatesEnum getAnnotatesValue(Element element) {
		String value = element.attributeValue(XliffAttribute.ANNOTATES.attribute());
		for (XliffSegmentAnnotatesEnum annotates : XliffSegmentAnnotatesEnum.values()) {
			if (annotates.annotates().equals(value)) {
				return annotates;
			}
		}
		return null;
	}

	public static String getFromValue(Element element) {
		return element.attributeValue(XliffAttribute.FROM.attribute());
	}

	public static String getNidValue(Element element) {
		return element.attributeValue(XliffAttribute.SEGMENT_NOTE_ID.attribute());
	}

	/**
	 * Null when the segment-note-type attribute is absent or holds another value.
	 */
	public static XliffSegmentNoteType getSegmentNoteTypeValue(Element element) {
		String value = element.attributeValue(XliffAttribute.SEGMENT_NOTE_TYPE.attribute());
		for (XliffSegmentNoteType noteType : XliffSegmentNoteType.values()) {
			if (noteType.segmentNoteType().equals(value)) {
				return noteType;
			}
		}
		return null;
	}

	/**
	 * The text holders of the content as a new list; an empty list for null content.
	 */
	public static List<TextHolder> getContentAsList(AbstractXliffContent content) {
		List<TextHolder> result = new ArrayList<TextHolder>();
		if (content != null) {
			for (TextHolder textHolder : content.getTextHolderIterator()) {
				result.add(textHolder);
			}
		}
		return result;
	}

	/**
	 * For each segment: its leading whitespace, source and trailing whitespace.
	 */
	public static List<TextHolder> getParagraphSourceContentAsList(XliffParagraph paragraph) {
		return SegmentationUtils.getContentAsList(paragraph);
	}

	/**
	 * For each segment: its leading whitespace, target (nothing when it has none) and trailing
	 * whitespace.
	 */
	public static List<TextHolder> getParagraphTargetContentAsList(XliffParagraph paragraph) {
		List<TextHolder> result = new ArrayList<TextHolder>();
		for (XliffSegment segment : paragraph.getSegmentsIterator()) {
			result.addAll(getContentAsList(segment.getBeforeWhitespace()));
			result.addAll(getContentAsList(segment.getTarget()));
			result.addAll(getContentAsList(segment.getAfterWhitespace()));
		}
		return result;
	}

	public static int countPlaceables(List<TextHolder> content) {
		int count = 0;
		for (TextHolder textHolder : content) {
			if (textHolder instanceof TypedPlaceable) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The whitespace element before the segment, or null.
	 */
	public static Element getLeadingWsElement(Element segment) {
		return getWsElement(segment, XliffWhitespacePositionEnum.BEFORE);
	}

	/**
	 * The whitespace element after the segment, or null.
	 */
	public static Element getTrailingWsElement(Element segment) {
		return getWsElement(segment, XliffWhitespacePositionEnum.AFTER);
	}

	/**
	 * The whitespace element after the segment, appended empty to the segment when missing.
	 */
	public static Element getOrCreateTrailingWsElement(Element segment) {
		Element result = getTrailingWsElement(segment);
		if (result == null) {
			result = createWsElement(segment, XliffWhitespacePositionEnum.AFTER);
		}
		return result;
	}

	/**
	 * Adds an empty whitespace element at the given position to the segment.
	 */
	public static Element createWsElement(Element segment, XliffWhitespacePositionEnum position) {
		Element result = segment.addElement(new QName(XliffTag.WHITESPACE.tag(), segment.getNamespace()));
		result.addAttribute(XliffAttribute.POS.attribute(), position.position());
		return result;
	}

	/**
	 * The elements named tag whose attribute holds value: the children of element, or all its
	 * descendants when recursive, in document order.
	 */
	public static List<Element> selectNodes(Element element, String attribute, String value, boolean recursive,
			String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Object child : element.elements()) {
			Element childElement = (Element) child;
			if (childElement.getName().equals(tag) && value.equals(childElement.attributeValue(attribute))) {
				result.add(childElement);
			}
			if (recursive) {
				result.addAll(selectNodes(childElement, attribute, value, true, tag));
			}
		}
		return result;
	}

	/**
	 * Moves the element alone (not its children) into the namespace; null means no namespace.
	 */
	public static void setNamespaceLocally(Element element, Namespace namespace) {
		element.setQName(new QName(element.getName(), namespace == null ? Namespace.NO_NAMESPACE : namespace));
	}

	/**
	 * The whitespace element at the position of the segment, or null.
	 */
	public static Element getWsElement(Element segment, XliffWhitespacePositionEnum position) {
		for (Object child : segment.elements(XliffTag.WHITESPACE.tag())) {
			Element ws = (Element) child;
			if (position.position().equals(ws.attributeValue(XliffAttribute.POS.attribute()))) {
				return ws;
			}
		}
		return null;
	}

	private static Element createElement(String name, String content) {
		return parse(wrap(name, content));
	}

	private static String wrap(String name, String content) {
		return '<' + name + '>' + content + "</" + name + '>'; //$NON-NLS-1$
	}

	/**
	 * Parses a well-formed fragment into a detached element tree.
	 */
	private static Element parse(String xml) {
		XliffStringHandler handler = new XliffStringHandler();
		XmlSAXParser.getInstance().parse(new InputSource(new StringReader(xml)), handler,
				XliffConstants.XXE_PREVENTING_FEATURES_MAP);
		return handler.getRootElement();
	}
}
