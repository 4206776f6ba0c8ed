package org.brarimex.foundation3.xliff.model;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.PlaceableManager;
import org.brarimex.foundation3.xliff.TXLFWriter;
import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffConstants;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.handler.XliffDomElementHandler;
import org.brarimex.foundation3.xml.XmlSAXParser;

/**
 * A TXLF file read whole into a tree. Element and attribute names stay the raw prefixed names of
 * the file ("gs4tr:locked"), and the namespace declarations stay plain attributes, so a save
 * writes the file back as it was read, with the changes made through the model.
 */
public class XliffDocument {

	/**
	 * The paragraphs in document order, as they are when the iterator is made. Unless the document
	 * uses hidden segments, a paragraph whose segments are all hidden is left out. Read-only: add,
	 * remove and set throw.
	 */
	public class XliffParagraphIterator extends XliffListIteratorImpl<XliffParagraph> {

		private XliffParagraphIterator(List<XliffParagraph> paragraphs) {
			super(paragraphs);
		}

		private XliffParagraphIterator(List<XliffParagraph> paragraphs, int position) {
			super(paragraphs, position);
		}
	}

	private File _xliffFile;

	private Element _fileElement;

	private XliffHeader _header;

	private List<Element> _paragraphElements;

	private Map<String, ParagraphIdentifier> _paragraphIdentifiersMap;

	private PlaceableManager _placeableManager;

	private boolean _useHiddenSegments;

	private Stack<Boolean> _useHiddenSegmentsStack = new Stack<Boolean>();

	/**
	 * Reads the file. A missing or unreadable file throws TemporaryDataException.
	 */
	public XliffDocument(File xliffFile) {
		_xliffFile = xliffFile;
		if (!xliffFile.isFile()) {
			throw createTemporaryDataException(new FileNotFoundException(xliffFile.getPath()),
					TemporaryDataException.CauseTypeEnum.FILE_NOT_FOUND);
		}

		XliffDomElementHandler handler = new XliffDomElementHandler();
		try {
			XmlSAXParser.getInstance().parse(xliffFile, handler, XliffConstants.XXE_PREVENTING_FEATURES_MAP);
		} catch (RuntimeException e) {
			if (e.getCause() instanceof EOFException) {
				throw createTemporaryDataException(e.getCause(), TemporaryDataException.CauseTypeEnum.EOF);
			} else if (e.getCause() instanceof IOException) {
				throw createTemporaryDataException(e.getCause(), TemporaryDataException.CauseTypeEnum.IO);
			}
			throw e;
		}

		_fileElement = handler.getFileElement();
		_header = new XliffHeader(handler.getHeaderElement());
		_paragraphElements = handler.getParagraphElementslist();
		_paragraphIdentifiersMap = new LinkedHashMap<String, ParagraphIdentifier>();
		// This model keeps no byte offsets: the position of an identifier holds the index of its
		// paragraph in document order.
		for (int i = 0; i < _paragraphElements.size(); i++) {
			String paragraphId = _paragraphElements.get(i).attributeValue(XliffAttribute.ID_ATTRIBUTE.attribute());
			_paragraphIdentifiersMap.put(paragraphId, new ParagraphIdentifier(new ParagraphPosition(i, 0), paragraphId));
		}
	}

	/**
	 * Never null: a document without a header gets an empty one, which is put before the body
	 * when something was added to it and the document is saved.
	 */
	public XliffHeader getHeader() {
		return _header;
	}

	public XliffParagraphIterator getParagraphIterator() {
		return new XliffParagraphIterator(getParagraphs());
	}

	/**
	 * An iterator on the paragraph with the id, so that next() gives the paragraph after it. An id
	 * that the plain iterator would not give throws.
	 */
	public XliffParagraphIterator getParagraphIterator(String paragraphId) {
		List<XliffParagraph> paragraphs = getParagraphs();
		int position = -1;
		for (int i = 0; i < paragraphs.size(); i++) {
			if (paragraphs.get(i).getId().equals(paragraphId)) {
				position = i;
			}
		}
		return new XliffParagraphIterator(paragraphs, position);
	}

	/**
	 * Null when the identifier is not one of this document.
	 */
	public XliffParagraph getParagraph(ParagraphIdentifier paragraphIdentifier) {
		Element paragraphElement = getParagraphElement(paragraphIdentifier);
		return paragraphElement == null ? null : new XliffParagraph(paragraphElement, paragraphIdentifier, this);
	}

	/**
	 * Null when no paragraph has the id.
	 */
	public XliffParagraph getParagraphById(String paragraphId) {
		ParagraphIdentifier paragraphIdentifier = getParagraphIdentifiersMap().get(paragraphId);
		return paragraphIdentifier == null ? null : getParagraph(paragraphIdentifier);
	}

	/**
	 * The paragraph identifiers by paragraph id, in document order.
	 */
	public Map<String, ParagraphIdentifier> getParagraphIdentifiersMap() {
		return _paragraphIdentifiersMap;
	}

	public PlaceableManager getPlaceableManager() {
		if (_placeableManager == null) {
			_placeableManager = XliffUtils.createDefaultPlaceableManager();
		}
		return _placeableManager;
	}

	/**
	 * The source-language of the file element, or null when it has none.
	 */
	public Locale getSourceLocale() {
		return getLocale(XliffAttribute.SOURCE_LOCALE);
	}

	/**
	 * The target-language of the file element, or null when it has none.
	 */
	public Locale getTargetLocale() {
		return getLocale(XliffAttribute.TARGET_LOCALE);
	}

	/**
	 * The file the document was read from and is saved to by {@link #save()}.
	 */
	public File getXliffWorkingCopyFile() {
		return _xliffFile;
	}

	public boolean useHiddenSegments() {
		return _useHiddenSegments;
	}

	public void setUseHiddenSegments(boolean useHiddenSegments) {
		_useHiddenSegments = useHiddenSegments;
	}

	/**
	 * Keeps the current setting for popUseHiddenSegments and switches hidden segments on.
	 */
	public void pushUseHiddenSegments() {
		_useHiddenSegmentsStack.push(_useHiddenSegments);
		_useHiddenSegments = true;
	}

	/**
	 * Restores the setting kept by the last pushUseHiddenSegments.
	 */
	public void popUseHiddenSegments() {
		_useHiddenSegments = _useHiddenSegmentsStack.pop();
	}

	/**
	 * Writes the document over the file it was read from.
	 */
	public void save() {
		save(getXliffWorkingCopyFile());
	}

	/**
	 * Writes the document to the file, in UTF-8.
	 */
	public void save(File file) {
		Element headerElement = getHeader().getHeaderElement();
		if (headerElement != null && headerElement.getParent() == null) {
			// The header was made on demand: it goes before the body.
			List<Object> fileContent = _fileElement.content();
			Element body = _fileElement.element("body"); //$NON-NLS-1$
			fileContent.add(body == null ? fileContent.size() : fileContent.indexOf(body), headerElement);
		}

		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			writer.write(XliffConstants.XML_HEADER);
			writer.write(XliffConstants.NEW_LINE_STRING);
			TXLFWriter txlfWriter = new TXLFWriter(writer);
			txlfWriter.write(_fileElement.getDocument().getRootElement());
			txlfWriter.close();
		} catch (IOException e) {
			TemporaryDataException exception = new TemporaryDataException(e, TemporaryDataException.CauseTypeEnum.IO);
			exception.setCorruptedFilePath(file.getPath());
			exception.setXliffDocumentInError(this);
			throw exception;
		}
	}

	/**
	 * Lets go of the tree; the document is not to be used afterwards.
	 */
	public void dispose() {
		_fileElement = null;
		_header = null;
		_paragraphElements = new ArrayList<Element>();
		_paragraphIdentifiersMap = new LinkedHashMap<String, ParagraphIdentifier>();
	}

	/**
	 * Adds the change to gs4tr:translated-segment-count of the file element, when it has one.
	 */
	void updateTranslatedSegmentCount(int change) {
		Attribute count = _fileElement.attribute(XliffAttribute.TRANSLATED_SEGMENT_COUNT.attribute());
		if (count != null) {
			count.setValue(String.valueOf(Integer.parseInt(count.getValue()) + change));
		}
	}

	/**
	 * The paragraphs in document order, less those whose segments are all hidden unless the
	 * document uses hidden segments.
	 */
	private List<XliffParagraph> getParagraphs() {
		List<XliffParagraph> paragraphs = new ArrayList<XliffParagraph>();
		for (ParagraphIdentifier identifier : getParagraphIdentifiersMap().values()) {
			XliffParagraph paragraph = getParagraph(identifier);
			if (useHiddenSegments() || !areAllSegmentsHidden(paragraph.getXmlElement())) {
				paragraphs.add(paragraph);
			}
		}
		return paragraphs;
	}

	private Element getParagraphElement(ParagraphIdentifier paragraphIdentifier) {
		ParagraphIdentifier own = getParagraphIdentifiersMap().get(paragraphIdentifier.getParagraphId());
		return own == null ? null : _paragraphElements.get((int) own.getParagraphStart());
	}

	/**
	 * True when the paragraph has trans-units and all of them are hidden.
	 */
	private static boolean areAllSegmentsHidden(Element paragraphElement) {
		List<?> segments = paragraphElement.elements(XliffTag.SEGMENT.tag());
		for (Object segment : segments) {
			if (!Boolean.parseBoolean(((Element) segment).attributeValue(XliffAttribute.GS4TR_HIDDEN.attribute()))) {
				return false;
			}
		}
		return !segments.isEmpty();
	}

	private Locale getLocale(XliffAttribute attribute) {
		String code = _fileElement.attributeValue(attribute.attribute());
		return code == null ? null : Locale.makeLocale(code);
	}

	private TemporaryDataException createTemporaryDataException(Throwable cause,
			TemporaryDataException.CauseTypeEnum type) {
		TemporaryDataException exception = new TemporaryDataException(cause, type);
		exception.setCorruptedFilePath(_xliffFile.getPath());
		return exception;
	}
}
