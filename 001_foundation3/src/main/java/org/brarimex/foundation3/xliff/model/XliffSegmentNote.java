/*
 * Wraps a segment note XML element. The constructor reads the note's type, id, author and
 * timestamp into fields. Each setter writes its value both to the field and back to the element's
 * matching attribute, which keeps the object and the XML in step. Setters reject null with a
 * runtime exception before changing anything. Timestamps are written in the no-separator UTC form,
 * which is also the first form tried when reading.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Date;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation3.core.utils.UTC;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffUtils;

public class XliffSegmentNote extends AbstractXliffNote {

    private Date _timestamp;

    private String _from;

    private XliffSegmentNoteType _segmentNoteType;

    private String _id;

    /**
     * Reads every value once here; a missing timestamp attribute makes construction throw.
     */
    public XliffSegmentNote(Element segmentNoteElement) {
        super(segmentNoteElement);

        _segmentNoteType = XliffUtils.getSegmentNoteTypeValue(segmentNoteElement);
        _id = XliffUtils.getNidValue(segmentNoteElement);
        _from = XliffUtils.getFromValue(segmentNoteElement);

        initTimestampAttribute(segmentNoteElement);
    }

    public String getFrom() {
        return _from;
    }

    public String getId() {
        return _id;
    }

    public XliffSegmentNoteType getSegmentNoteType() {
        return _segmentNoteType;
    }

    public Date getTimestamp() {
        return _timestamp;
    }

    public void setFrom(String from) {
        if (from == null) {
            throw new RuntimeException(Messages.getString("AbstractXliffNote.0")); //$NON-NLS-1$
        }
        _from = from;
        getXmlElement().attribute(XliffAttribute.FROM.attribute()).setValue(from);
    }

    public void setSegmentNoteType(XliffSegmentNoteType segmentNoteType) {
        if (segmentNoteType == null) {
            throw new RuntimeException(Messages.getString("XliffSegmentNote.5")); //$NON-NLS-1$
        }
        _segmentNoteType = segmentNoteType;

        // Stores the enum's string form rather than its constant name, so the attribute holds
        // values such as review.
        getXmlElement().attribute(XliffAttribute.SEGMENT_NOTE_TYPE.attribute())
                .setValue(segmentNoteType.segmentNoteType());
    }

    public void setTimestamp(Date timestamp) {
        if (timestamp == null) {
            throw new RuntimeException(Messages.getString("AbstractXliffNote.1")); //$NON-NLS-1$
        }
        _timestamp = timestamp;
        // Written without separators, which is the form initTimestampAttribute tries first.
        String timeStampAsString = UTC.valueOfNoSeparators(timestamp);
        getXmlElement().attribute(XliffAttribute.TIMESTAMP.attribute()).setValue(timeStampAsString);
    }

    /**
     * Tries the no-separator, standard and no-timezone UTC forms in that order and keeps the first
     * that parses; if none parses, the timestamp stays null instead of failing.
     */
    private void initTimestampAttribute(Element element) {
        Attribute timestampAttribute = element.attribute(XliffAttribute.TIMESTAMP.attribute());
        if (timestampAttribute == null) {
            throw new RuntimeException(Messages.getString("AbstractXliffNote.3")); //$NON-NLS-1$
        }
        String timestampAttributeValue = timestampAttribute.getValue();
        _timestamp = UTC.parseNoSeparators(timestampAttributeValue);
        if (_timestamp == null) {
            _timestamp = UTC.parse(timestampAttributeValue);
        }
        if (_timestamp == null) {
            _timestamp = UTC.parseNoTimezone(timestampAttributeValue);
        }
    }
}
