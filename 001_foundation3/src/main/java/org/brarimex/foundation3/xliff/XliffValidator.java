package org.brarimex.foundation3.xliff;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.dom4j.Element;
import org.dom4j.util.XMLErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Validates XLIFF files strictly: against the XLIFF 1.2 strict schema and the extension schema,
 * both found by namespace on the classpath, so a file needs no xsi:schemaLocation. Attributes of
 * other namespaces must be declared, and DOCTYPE declarations are refused.
 */
public class XliffValidator {

	/**
	 * Schema resource for each namespace whose grammar the parser asks for.
	 */
	private static final Map<String, String> SCHEMAS = new HashMap<String, String>();

	static {
		SCHEMAS.put(XliffConstants.XLIFF_SCHEMA_URI, "xliff-core-1.2-strict.xsd"); //$NON-NLS-1$
		SCHEMAS.put(XliffConstants.GS4TR_SCHEMA_URI, "xliff-ext.xsd"); //$NON-NLS-1$
		SCHEMAS.put("http://www.w3.org/XML/1998/namespace", "xml.xsd"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A SAX reader must not run two parses at once, so each thread keeps its own.
	 */
	private static final ThreadLocal<XMLReader> reader = new ThreadLocal<XMLReader>();

	/**
	 * Returns the warnings and errors found as an errors element, empty when the file is valid.
	 */
	public Element validate(final InputStream stream) {
		final XMLErrorHandler errorHandler = new XMLErrorHandler();
		try {
			final XMLReader xmlReader = getReader();
			xmlReader.setErrorHandler(errorHandler);
			xmlReader.parse(new InputSource(stream));
		} catch (final IOException ix) {
			throw new RuntimeException(ix);
		} catch (final SAXException sx) {
			// A fatal error ends the parse; it is already among the collected errors.
		}
		return errorHandler.getErrors();
	}

	private XMLReader getReader() throws SAXException {
		XMLReader xmlReader = reader.get();
		if (xmlReader == null) {
			final SAXParser parser = new SAXParser();
			parser.setFeature("http://xml.org/sax/features/validation", true); //$NON-NLS-1$
			parser.setFeature("http://apache.org/xml/features/validation/schema", true); //$NON-NLS-1$
			parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true); //$NON-NLS-1$
			for (final Map.Entry<String, Boolean> feature : XliffConstants.XXE_PREVENTING_FEATURES_MAP.entrySet()) {
				parser.setFeature(feature.getKey(), feature.getValue());
			}
			parser.setProperty("http://apache.org/xml/properties/internal/entity-resolver", //$NON-NLS-1$
					(XMLEntityResolver) XliffValidator::resolveSchema);
			reader.set(parser);
			xmlReader = parser;
		}
		return xmlReader;
	}

	/**
	 * Points a schema lookup for a known namespace at the shipped schema; anything else is left
	 * to the parser.
	 */
	private static XMLInputSource resolveSchema(final XMLResourceIdentifier identifier) {
		final String resource = identifier.getNamespace() == null ? null : SCHEMAS.get(identifier.getNamespace());
		final URL url = resource == null ? null : XliffValidator.class.getClassLoader().getResource(resource);
		if (url == null) {
			return null;
		}
		return new XMLInputSource(identifier.getPublicId(), url.toString(), identifier.getBaseSystemId());
	}
}
