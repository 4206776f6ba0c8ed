/*
 * Segment-level target content that adds nothing to XliffTarget except a package-private
 * constructor.
 */
package org.brarimex.foundation3.xliff.model;

import org.dom4j.Element;

public class XliffSegmentTarget extends XliffTarget {

    XliffSegmentTarget(Element targetContentElement, XliffParagraph paragraph) {
        super(targetContentElement, paragraph);
    }
}
