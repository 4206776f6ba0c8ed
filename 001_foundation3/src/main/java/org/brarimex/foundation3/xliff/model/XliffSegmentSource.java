/*
 * Segment-level source content that adds nothing to XliffSource except a package-private
 * constructor.
 */
package org.brarimex.foundation3.xliff.model;

import org.dom4j.Element;

public class XliffSegmentSource extends XliffSource {

    XliffSegmentSource(Element segmentContentElement, XliffParagraph paragraph) {
        super(segmentContentElement, paragraph);
    }

}
