package org.brarimex.foundation3.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * An instance of this class can be configured with DTD and catalog from the parsing iteration. Then it is used to
 * handle {@link XMLEntityResolver#resolveEntity(XMLResourceIdentifier)} invocations.
 */
public class ValidationEntityResolver implements XMLEntityResolver {
	
	private Map<String, InputStream> _namespaceCatalog;
	private InputStream _dtdInputStream;
	
	/**
	 * The catalog maps a namespace to a stream and may be null.
	 */
	public ValidationEntityResolver(Map<String, InputStream> namespaceCatalog) {
		_namespaceCatalog = namespaceCatalog;
	}
	
	public InputStream getDTD() {
		return _dtdInputStream;
	}
	
	public Map<String, InputStream> getNamespaceCatalog() {
		return _namespaceCatalog;
	}
	
	/**
	 * Looks the namespace up in the catalog first; if nothing is found and a system ID is given, the configured DTD
	 * is used instead.
	 */
	public XMLInputSource resolveEntity(XMLResourceIdentifier resourceIdentifier) throws XNIException, IOException {
		Map<String, InputStream> catalog = getNamespaceCatalog();
		InputStream resolvedIdentifier = null;
		String namespace = resourceIdentifier.getNamespace();
		if (namespace != null && catalog != null) {
			// A namespace resolved more than once gets the same InputStream instance, not a new
			// one.
			resolvedIdentifier = catalog.get(namespace);
		}
		
		if (resolvedIdentifier == null) {
			// Any entity with a literal system ID gets the configured DTD, whatever the ID names.
			boolean isDTD = resourceIdentifier.getLiteralSystemId() != null;
			if (isDTD) {
				resolvedIdentifier = getDTD();
			}
		}
		
		if (resolvedIdentifier != null) {
			XMLInputSource inputSource = new XMLInputSource(resourceIdentifier);
			inputSource.setByteStream(resolvedIdentifier);
			return inputSource;
		}
		else {
			// Null tells the parser to resolve the entity itself.
			return null;
		}
	}
	
	public void setDTD(InputStream dtdInputStream) {
		_dtdInputStream = dtdInputStream;
	}
	
}
