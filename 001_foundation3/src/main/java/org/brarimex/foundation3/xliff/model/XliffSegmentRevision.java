/*
 * Presents one earlier revision of a segment's content as read-only content. The constructor wraps
 * the given element unchanged and reads its annotates value, its from value and its required
 * timestamp. Any attempt to update the revision or create content from it throws. The static,
 * package-visible parser holds the three-format timestamp fallback.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Date;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.core.utils.UTC;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffUtils;

public class XliffSegmentRevision extends AbstractXliffContent {

    private Element _segmentContentElement;
    
    private XliffSegmentAnnotatesEnum _annotates = null;
    
    private String _from;
    
    private Date _timestamp;
    

    /**
     * Throws a runtime exception when the element has no timestamp attribute; a value that is
     * present but unparseable is no error and leaves the timestamp null.
     */
    protected XliffSegmentRevision(Element segmentContentElement, XliffParagraph paragraph) {
        super(paragraph);
        _segmentContentElement = segmentContentElement;
        
        _annotates = XliffUtils.getAnnotatesValue(segmentContentElement);
        _from = XliffUtils.getFromValue(segmentContentElement);
        Attribute timestampAttribute = segmentContentElement.attribute(XliffAttribute.TIMESTAMP.attribute());
        if (timestampAttribute == null) {
            throw new RuntimeException(Messages.getString("XliffSegmentRevision.0")); //$NON-NLS-1$    
        } 
        // For example, a value in the no-separator form is parsed by the first attempt, and the
        // other two forms are never tried.
        _timestamp = parseTimestamp(timestampAttribute.getValue());
    }

    /**
     * The no-separator form (the one the writers produce) is tried first, then the standard and
     * no-timezone forms. The result is null if none parses.
     */
    static Date parseTimestamp(String value) {
        Date timestamp = UTC.parseNoSeparators(value);
        if (timestamp == null) {
            timestamp = UTC.parse(value);
        }
        if (timestamp == null) {
            timestamp = UTC.parseNoTimezone(value);
        }
        return timestamp;
    }

    /**
     * @return the annotates
     */
    public XliffSegmentAnnotatesEnum getAnnotates() {
        return _annotates;
    }

    /**
     * @return the from
     */
    public String getFrom() {
        return _from;
    }

    /**
     * @return the timestamp
     */
    public Date getTimestamp() {
        return _timestamp;
    }       

    /**
     * XliffSource looks up a child source element, but this returns the constructor's element
     * itself as the content root.
     */
    @Override
    protected Element provideXliffContent() {
        return _segmentContentElement;
    }

    @Override
    public void update(TranslatableContentBuilder.TranslatableContent content) {
        // revisions are read-only
        throw new UnsupportedOperationException(Messages.getString("XliffSegmentRevision.1")); //$NON-NLS-1$
    }

    @Override
    XliffContent createContent(String elementContent) {
        // revisions are read-only
        throw new UnsupportedOperationException(Messages.getString("XliffSegmentRevision.2")); //$NON-NLS-1$
    }
}
