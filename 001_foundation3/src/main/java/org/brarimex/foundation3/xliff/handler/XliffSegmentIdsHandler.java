/*
 * Collects, in document order, the id of each segment start tag and whether its hidden attribute
 * parses as true, in two parallel lists where index i of each describes the same segment. The
 * lists grow across parses until clearSegmentData is called.
 */
package org.brarimex.foundation3.xliff.handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffTag;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XliffSegmentIdsHandler extends DefaultHandler {
    private List<Boolean> _segmentHiddenAttributes = new ArrayList<Boolean>();
    private List<String> _segmentIds = new ArrayList<String>();

    /**
     * Clears the collected segment data.
     */
    public void clearSegmentData() {
        getSegmentIds().clear();
        getSegmentHiddenAttributes().clear();
    }

    public List<Boolean> getSegmentHiddenAttributes() {
        return _segmentHiddenAttributes;
    }

    /**
     * Returns the ordered list of segment identifiers present in the xliff
     * document.
     */
    public List<String> getSegmentIds() {
        return _segmentIds;
    }

    @Override
    public void startElement(String uri, String localName, String elementName,
            Attributes attributes) throws SAXException {

        if (elementName.equals(XliffTag.SEGMENT.tag())) {
            String id = attributes.getValue(XliffAttribute.ID_ATTRIBUTE
                    .attribute());
            String hiddenAttribute = attributes
                    .getValue(XliffAttribute.GS4TR_HIDDEN.attribute());

            if (StringUtils.isNotEmpty(id)) {
                getSegmentIds().add(id);
                // Boolean.parseBoolean yields true only for "true" in any letter case, so a
                // missing attribute (null) gives false.
                getSegmentHiddenAttributes().add(Boolean.parseBoolean(hiddenAttribute));
            } else {
                // A missing or empty id aborts the parse with this unchecked exception; ids
                // collected before it stay in the lists.
                throw new XliffSegmentIdsHandlerException(
                        Messages.getString("XliffSegmentIdsHandler.0")); //$NON-NLS-1$
            }
        }
    }
}
