/*
 * Wraps a note element, reading its text and from attribute once in the constructor, so later
 * changes to the element are not reflected by getNote or getFrom.
 */
package org.brarimex.foundation3.xliff.model;

import org.dom4j.Element;
import org.brarimex.foundation3.xliff.XliffAttribute;

public class XliffNote extends XliffElement {
    private Element _xmlElement;

    private String _from;

    private String _note;

    public XliffNote(final Element noteElement) {
        _xmlElement = noteElement;
        _note = noteElement.getText();
        _from = noteElement.attributeValue(XliffAttribute.FROM.attribute());
    }

    public String getFrom() {
        return _from;
    }

    public String getNote() {
        return _note;
    }

    @Override
    protected Element getXmlElement() {
        return _xmlElement;
    }
}
