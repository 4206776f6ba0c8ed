/*
 * Page-level XliffPageContent with no behaviour of its own; the one-argument constructor leaves
 * position and document null.
 */
package org.brarimex.foundation3.xliff.model;

import org.dom4j.Element;

public class XliffPage extends XliffPageContent {    

    public XliffPage(Element xmlElement) {
        super(xmlElement);
    }

    public XliffPage(Element xmlElement, PagePosition pagePosition,
            XliffDocument xliffDocument) {

        super(xmlElement, pagePosition, xliffDocument);
    }
    
}
