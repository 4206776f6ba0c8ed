/*
 * Holds one XliffPageContent reference, set at construction and never replaced, exposed through
 * getContent.
 */
package org.brarimex.foundation3.xliff.model;

public class XliffPageContentHolder {
    private XliffPageContent _content;
    
    public XliffPageContentHolder(XliffPageContent content) {
        _content = content;
    }
    
    public XliffPageContent getContent() {
        return _content;
    }
}
