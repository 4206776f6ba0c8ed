/*
 * Wraps one page element of an XLIFF document. Its id attribute is read once at construction, and
 * notes and paragraphs are appended to the element. Paragraphs are looked up through the
 * PagePosition and XliffDocument handed to the superclass: by id through the position's identifier
 * map, or by counting 1-based through its identifier collection. Both lookups resolve the
 * identifier into a paragraph with XliffDocument.getParagraph. Invalid or unknown input logs a
 * warning and yields null.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Collection;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffPageContent extends AbstractXliffPageContent {
    private static final Logger _logger = LoggerFactory
            .getLogger(XliffPageContent.class);
    private String _id;
    
    private Element _xmlElement;
    

    /**
     * The paragraph lookups use the PagePosition and XliffDocument given to the superclass, which
     * this form sets to null.
     */
    public XliffPageContent(final Element xmlElement) {
        this(xmlElement, null, null);
    }

    public XliffPageContent(final Element xmlElement,
            PagePosition pagePosition, XliffDocument xliffDocument) {

        super(pagePosition, xliffDocument);
        _xmlElement = xmlElement;

        Attribute idAttr = xmlElement.attribute(XliffAttribute.ID_ATTRIBUTE
                .attribute());
        // A page element without an id gets the placeholder N/A, so getId never returns null.
        _id = idAttr != null ? idAttr.getValue() : "N/A";                       //$NON-NLS-1$
    }

    public void addNote(final String note) {
        addNote(note, null);
    }

    public void addNote(final String note, final String from) {
        XliffNoteUtils.addNote(note, from, getXmlElement());
    }

    public void addParagraph(final XliffParagraph paragraph) {
        // Appends the paragraph's element as the last child of the page element.
        getXmlElement().add(paragraph.getXmlElement());
    }

    public String getId() {
        return _id;
    }

    /**
     * Returns XliffParagraph for the particular paragraph id, if it is exists,
     * otherwise null returned.
     *
     * @param paragraphId
     * @return
     */
    public XliffParagraph getParagraphById(final String paragraphId)
            throws TemporaryDataException {
        // A missing id logs a warning and returns null; a found identifier is resolved by the
        // document, which may throw TemporaryDataException.
        ParagraphIdentifier paragraphIdentifier = getPagePosition()
                .getParagraphIdentifiersMap().get(paragraphId);
        if (paragraphIdentifier == null) {
            if (_logger.isWarnEnabled()) {
                _logger.warn(String.format(Messages.getString("XliffPage.0"), paragraphId)); //$NON-NLS-1$                
            }
            return null;
        }
        return getXliffDocument().getParagraph(paragraphIdentifier);
    }

    /**
     * Returns XliffParagraph for particular paragraphPosition from one based
     * interval, if it is exists, otherwise null returned.
     *
     * @param paragraphPosition
     * @return
     */
    public XliffParagraph getParagraphByPosition(int paragraphPosition)
            throws TemporaryDataException {
        Collection<ParagraphIdentifier> paragraphIdentifiers = getPagePosition()
                .getParagraphIdentifiers();
        // Positions are 1-based: with identifiers [a, b, c], position 2 passes validation, the
        // loop skips a at 1 and returns b's paragraph at 2; 0, -1 or 4 fail validation and give
        // null.
        if (!isValidParagraphPosition(paragraphPosition, paragraphIdentifiers)) {
            return null;
        }
        int position = 1;
        for (ParagraphIdentifier currentParagraphIdentifier : paragraphIdentifiers) {
            if (position == paragraphPosition) {
                return getXliffDocument().getParagraph(
                        currentParagraphIdentifier);
            }
            position++;
        }

        if (_logger.isWarnEnabled()) {
            _logger.warn(String
                    .format(Messages.getString("XliffPage.4"), paragraphPosition)); //$NON-NLS-1$            
        }
        return null;
    }

    /**
     * Returns paragraphId for particular paragraphPosition from one based
     * interval, if it is exists, otherwise null returned.
     *
     * @param paragraphPosition
     * @return
     */
    public String getParagraphIdByPosition(int paragraphPosition) {
        // Same 1-based walk as getParagraphByPosition, but it returns the identifier's id without
        // touching the document, so it declares no TemporaryDataException.
        Collection<ParagraphIdentifier> paragraphIdentifiers = getPagePosition()
                .getParagraphIdentifiers();

        if (!isValidParagraphPosition(paragraphPosition, paragraphIdentifiers)) {
            return null;
        }
        int position = 1;
        for (ParagraphIdentifier currentParagraphIdentifier : paragraphIdentifiers) {
            if (position == paragraphPosition) {
                return currentParagraphIdentifier.getParagraphId();
            }
            position++;
        }

        if (_logger.isWarnEnabled()) {
            _logger.warn(String
                    .format(Messages.getString("XliffPage.4"), paragraphPosition)); //$NON-NLS-1$            
        }
        return null;
    }

    public XliffParagraphIterator getParagraphIterator() {
        return new XliffParagraphIterator();
    }

    public Element getXmlElement() {
        return _xmlElement;
    }

    // ---------------------------------------------
    // PRIVATES
    // ---------------------------------------------
    private boolean isValidParagraphPosition(int paragraphPosition,
            Collection<ParagraphIdentifier> paragraphIdentifiers) {

        // Checks run in order: position below 1, then a null or empty collection, then a position
        // above size; each failure logs its own warning.
        if (paragraphPosition <= 0) {
            if (_logger.isWarnEnabled()) {
                _logger.warn(Messages.getString("XliffPage.1")); //$NON-NLS-1$
            }
            return false;
        }

        if (paragraphIdentifiers == null || paragraphIdentifiers.isEmpty()) {
            if (_logger.isWarnEnabled()) {
                _logger.warn(Messages.getString("XliffPage.2")); //$NON-NLS-1$
            }
            return false;
        }

        if (paragraphPosition > paragraphIdentifiers.size()) {
            if (_logger.isWarnEnabled()) {
                _logger.warn(Messages.getString("XliffPage.3")); //$NON-NLS-1$
            }
            return false;
        }
        return true;
    }

    @Override
    protected Element getContentElement() {
        // Returns the page element itself as the content element.
        return getXmlElement();
    }
}
