package org.brarimex.foundation3.validation;

import java.io.InputStream;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

/**
 * Parses a document with DTD and schema validation on. Events go to the content handler, problems
 * to the error handler, and DTDs and schemas are looked up through the entity resolver.
 */
public class XMLValidator {

	private SAXParser _parser;

	public XMLValidator(ContentHandler contentHandler, ErrorHandler errorHandler, XMLEntityResolver entityResolver) {
		_parser = new SAXParser();
		try {
			_parser.setFeature("http://xml.org/sax/features/validation", true); //$NON-NLS-1$
			_parser.setFeature("http://apache.org/xml/features/validation/schema", true); //$NON-NLS-1$
			_parser.setProperty("http://apache.org/xml/properties/internal/entity-resolver", entityResolver); //$NON-NLS-1$
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		_parser.setContentHandler(contentHandler);
		_parser.setErrorHandler(errorHandler);
	}

	public void validate(InputStream input) throws Exception {
		_parser.parse(new InputSource(input));
	}
}
