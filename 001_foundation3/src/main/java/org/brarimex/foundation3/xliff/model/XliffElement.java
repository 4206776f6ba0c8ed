package org.brarimex.foundation3.xliff.model;

import org.dom4j.Element;

/**
 * A model object backed by one XML element.
 */
public abstract class XliffElement {

	protected abstract Element getXmlElement();
}
