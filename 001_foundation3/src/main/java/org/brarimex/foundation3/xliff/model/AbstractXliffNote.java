/*
 * Wraps a dom4j note element, caching its text and writing each new note back to the element so
 * the cache and the XML stay in step.
 */
package org.brarimex.foundation3.xliff.model;

import org.dom4j.Element;

abstract public class AbstractXliffNote extends XliffElement {
	private String _note;
	private Element _xmlElement;

	public AbstractXliffNote(Element element) {
		_xmlElement = element;
		_note = element.getText();
	}

	public String getNote() {
		return _note;
	}

	public void setNote(String note) {
		// Null is rejected before either the cache or the element changes.
		if (note == null) {
			throw new RuntimeException(Messages.getString("AbstractXliffNote.2"));
		}
		_note = note;
		getXmlElement().setText(note);
	}

	@Override
	protected Element getXmlElement() {
		return _xmlElement;
	}
}
