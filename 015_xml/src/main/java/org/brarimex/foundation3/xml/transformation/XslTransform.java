/*
 * Wraps one compiled XSL stylesheet and a namespace-aware SAX parser, and turns XML input into the
 * transformed text. The constructor compiles the stylesheet through a TransformerFactory whose URI
 * resolver can be redirected to local files, then builds a parser with external DTD and entity
 * loading turned off. transform wraps the input in a SAXSource over that parser, runs the
 * Transformer into a byte buffer and decodes the bytes as UTF-8. Parameters stay on the
 * Transformer until cleared, so an instance carries state from one call to the next. When built
 * with a null stylesheet, the instance copies its input through and its parameter methods throw.
 */
package org.brarimex.foundation3.xml.transformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XslTransform {

	private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	private static final Logger _logger = LoggerFactory.getLogger(XslTransform.class);

	/**
	 * This Apache parser feature, when false, stops a non-validating parse from fetching the
	 * external DTD. A parser that does not recognise the feature throws a SAXException subclass,
	 * which the constructor rethrows as a RuntimeException.
	 */
	private String NONVALIDATING_FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd"; //$NON-NLS-1$

	private SAXParser _parser;

	private Transformer _transformer;

	public XslTransform(InputStream xsl) {
		this(xsl, null);
	}

	/**
	 * 
	 * @param xsl
	 * @param fileMap
	 *          KEY: href; VALUE: File
	 */
	public XslTransform(InputStream xsl, Map<String, File> fileMap) {
		// With no stylesheet, _parser also stays null. The transform methods never reach
		// convertToSax in that case, so the null parser is not used.
		if (xsl == null) {
			_transformer = null;
			return;
		}

		Transformer transformer = null;

		try {
			transformer = createTransformer(new StreamSource(xsl), fileMap);

			// newTemplates has already read the whole stylesheet, so the stream is no longer
			// needed.
			xsl.close();
		} catch (final TransformerException e) {
			e.printStackTrace();
			throw new RuntimeException(String.format(Messages.getString("XslTransform.0"), e.getMessage())); //$NON-NLS-1$
		} catch (final IOException e) {
			throw new RuntimeException(String.format(Messages.getString("XslTransform.2"), e.getMessage())); //$NON-NLS-1$
		}

		SAXParser parser = null;

		try {

			final SAXParserFactory saxFactory = SAXParserFactory.newInstance();

			saxFactory.setNamespaceAware(true);

			parser = saxFactory.newSAXParser();

			// All three features are set on the one XMLReader that convertToSax reuses for every
			// input, so source documents are parsed without fetching external DTDs or external
			// entities.
			parser.getXMLReader().setFeature(NONVALIDATING_FEATURE, false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$

		} catch (final ParserConfigurationException e) {
			throw new RuntimeException(String.format(Messages.getString("XslTransform.1"), e.getMessage())); //$NON-NLS-1$
		} catch (final SAXException e) {
			throw new RuntimeException(String.format(Messages.getString("XslTransform.2"), e.getMessage())); //$NON-NLS-1$
		}

		// The factory's listener covered compiling. This listener makes errors that occur during
		// transform throw, while warnings are only logged.
		transformer.setErrorListener(new XslErrorListener());

		_transformer = transformer;
		_parser = parser;
	}

	public void clearParameters() {
		if (_transformer == null) {
			_logger.error(String.format(Messages.getString("XslTransform.3"))); //$NON-NLS-1$

			throw new RuntimeException(String.format(Messages.getString("XslTransform.4"))); //$NON-NLS-1$
		}

		_transformer.clearParameters();
	}

	/**
	 *
	 * @param parameterName
	 */
	public Object getParameter(String parameterName) {
		if (_transformer == null) {
			_logger.error(String.format(Messages.getString("XslTransform.5"))); //$NON-NLS-1$

			throw new RuntimeException(String.format(Messages.getString("XslTransform.6"))); //$NON-NLS-1$
		}

		return _transformer.getParameter(parameterName);
	}

	/**
	 * Parameter with specified name gets specified value, in current XSL transformation
	 *
	 * @param parameterName name of the parameter
	 * @param parameterValue parameter value
	 */
	public void setParameter(String parameterName, Object parameterValue) {
		if (_transformer == null) {
			_logger.error(String.format(Messages.getString("XslTransform.7"))); //$NON-NLS-1$

			throw new RuntimeException(String.format(Messages.getString("XslTransform.8"))); //$NON-NLS-1$
		}

		_transformer.setParameter(parameterName, parameterValue);
	}

	/**
	 *
	 * @param source
	 *
	 * @throws TransformerException
	 * @throws IOException
	 */
	public String transform(InputStream source) throws TransformerException, IOException {
		// Without a stylesheet the source is returned unchanged, line by line
		if (_transformer == null) {
			BufferedReader reader = null;
			StringBuilder sb = null;

			reader = new BufferedReader(new InputStreamReader(source));
			sb = new StringBuilder();

			String line = null;

			// A "\n" is appended after each line, so line endings are normalised and a final
			// newline is added: "a\r\nb" comes back as "a\nb\n". The InputStreamReader decodes
			// with the platform default charset.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n"); //$NON-NLS-1$
			}

			source.close();

			return sb.toString();
		}

		// Wrapping the input in an InputSource lets the configured SAX reader parse it, instead of
		// the processor's own parser.
		return _transform(new InputSource(source), null);
	}

	/**
	 *
	 * @param source
	 * @throws TransformerException
	 * @throws IOException
	 */
	public String transform(Reader source) throws TransformerException, IOException {
		// Without a stylesheet the source is returned unchanged, line by line
		if (_transformer == null) {
			BufferedReader reader = null;
			StringBuilder sb = null;

			reader = new BufferedReader(source);
			sb = new StringBuilder();

			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n"); //$NON-NLS-1$
			}

			source.close();

			return sb.toString();
		}

		return _transform(new InputSource(source), null);
	}

	/**
	 *
	 * @param source
	 * @param encoding
	 *
	 * @throws TransformerException
	 */
	private String _transform(InputSource source, String encoding) throws TransformerException {
		if (_transformer == null) {
			_logger.error(String.format(Messages.getString("XslTransform.9"))); //$NON-NLS-1$
			throw new RuntimeException(String.format(Messages.getString("XslTransform.10"))); //$NON-NLS-1$
		}

		SAXSource saxSource = null;

		try {
			saxSource = convertToSax(source);
		} catch (final SAXException e) {
			TransformerException te = new TransformerException(e.getLocalizedMessage());

			throw te;
		}

		final ByteArrayOutputStream output = new ByteArrayOutputStream();

		// The output is collected as bytes, and the decode below reads those bytes as UTF-8 unless
		// an encoding was passed in.
		_transformer.transform(saxSource, new StreamResult(output));

		String result;

		try {
			if (encoding == null) {
				result = output.toString(DEFAULT_ENCODING);
			} else {
				result = output.toString(encoding);
			}
		} catch (final UnsupportedEncodingException e) {
			throw new TransformerException(e);
		}

		return result;
	}

	/**
	 *
	 * @param source
	 *
	 * @throws SAXException
	 */
	private SAXSource convertToSax(InputSource source) throws SAXException {
		// SAXParser.getXMLReader returns the same reader each time, so the features set in the
		// constructor apply to every parse, and one instance must not run two transforms at once.
		return new SAXSource(_parser.getXMLReader(), source);
	}

	/**
	 * @param source
	 * @param fileMap
	 * @throws TransformerConfigurationException
	 */
	private Transformer createTransformer(StreamSource source, final Map<String, File> fileMap)
			throws TransformerConfigurationException {
		Templates template = null;
		Transformer transformer = null;

		// Set before newTemplates so that errors found while compiling the stylesheet are logged
		// and rethrown.
		final ErrorListener listen = new XslErrorListener();

		final TransformerFactory tf = TransformerFactory.newInstance();

		tf.setErrorListener(listen);
		// The resolver must be in place before newTemplates, because xsl:include and xsl:import
		// are resolved while compiling. The Transformer also uses the factory's resolver by
		// default for document() calls.
		modifyUriResolver(tf, fileMap);
		template = tf.newTemplates(source);
		transformer = template.newTransformer();
		return transformer;
	}

	/**
	 *
	 * @param tf
	 * @param fileMap
	 */
	private void modifyUriResolver(TransformerFactory tf, final Map<String, File> fileMap) {
		if (fileMap == null || fileMap.isEmpty()) {
			return;
		}

		// Captured before it is replaced, so hrefs that are not in the map still reach it. For
		// example, if the map has "common.xsl" pointing to a local file, <xsl:include
		// href="common.xsl"/> reads that file, while href="./common.xsl" is not a key and falls
		// through.
		final URIResolver oldResolver = tf.getURIResolver();
		URIResolver modifiedResolver = new URIResolver() {

			@Override
			public Source resolve(String href, String base) throws TransformerException {
				Source source = null;

				// The lookup uses the href exactly as written in the stylesheet, and base is
				// ignored. Any href not in the map goes to the factory's previous resolver, or to
				// the processor's default resolution when there is none.
				File xslFile = fileMap.get(href);

				if (xslFile != null) {
					try {
						FileInputStream fis = new FileInputStream(xslFile);

						source = new StreamSource(fis);
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						// A file that is in the map but missing on disk stops resolution with a
						// TransformerException. It does not fall back to the previous resolver.
						throw new TransformerException(e);
					}
				} else if (oldResolver != null) {
					source = oldResolver.resolve(href, base);
				}

				return source;
			}

		};

		tf.setURIResolver(modifiedResolver);
	}

	private class XslErrorListener implements ErrorListener {

		@Override
		public void error(TransformerException arg0) throws TransformerException {
			_logger.error(arg0.getMessage());

			// Rethrowing makes processing stop on recoverable errors as well, not only on fatal
			// ones.
			throw arg0;
		}

		@Override
		public void fatalError(TransformerException arg0) throws TransformerException {
			_logger.error(arg0.getMessage());

			throw arg0;
		}

		@Override
		public void warning(TransformerException arg0) throws TransformerException {
			_logger.warn(arg0.getMessage());
		}
	}
}
