package org.brarimex.foundation3.xliff;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Writes TXLF elements exactly as they are held: no indenting and no trimming, so the whitespace
 * of the content survives a save. Namespace declarations held as plain attributes are written back
 * as they were read (XMLWriter alone drops a plain xmlns attribute). Line feeds, carriage returns and tabs in attribute values are
 * written as character references, and carriage returns in text too, so that a parser gives them
 * back unchanged instead of normalising them.
 */
public class TXLFWriter extends XMLWriter {

	public TXLFWriter(Writer writer) {
		super(writer, createFormat());
	}

	private static OutputFormat createFormat() {
		OutputFormat format = new OutputFormat();
		format.setEncoding(XliffConstants.UTF_8_CHARSET);
		return format;
	}

	@Override
	protected void writeAttributes(Element element) throws IOException {
		String defaultNamespace = element.attributeValue(XliffAttribute.DEFAULT_NAMESPACE.attribute());
		if (defaultNamespace != null) {
			writeNamespace(null, defaultNamespace);
		}
		super.writeAttributes(element);
	}

	@Override
	protected String escapeAttributeEntities(String text) {
		return super.escapeAttributeEntities(text).replace("\n", XliffConstants.LINE_FEED_ENTITY) //$NON-NLS-1$
				.replace("\r", XliffConstants.CARRIAGE_RETURN_ENTITY) //$NON-NLS-1$
				.replace("\t", XliffConstants.TAB_ENTITY); //$NON-NLS-1$
	}

	@Override
	protected String escapeElementEntities(String text) {
		return super.escapeElementEntities(text).replace("\r", XliffConstants.CARRIAGE_RETURN_ENTITY); //$NON-NLS-1$
	}
}
