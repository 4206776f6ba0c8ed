/*
 * Checks XLIFF files against XML schemas that are looked up through a catalog file on the
 * classpath, either from the command line or from code. main2 reads the options, gathers the input
 * files, validates each one and prints OK or the errors. Each thread gets its own validating
 * Xerces parser. All of these parsers share one catalog resolver, which is built on first use.
 * Schema problems come back as an element of collected errors instead of as exceptions.
 */
package org.brarimex.foundation3.xliff;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.util.XMLCatalogResolver;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.dom4j.util.XMLErrorHandler;
import org.brarimex.foundation3.core.commandline.Arguments;
import org.brarimex.foundation3.io.utils.DirectoryUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Validates XLIFF files against the schemas listed in the validation catalog.
 */
public class TransStudioXliffValidator {

	private static XMLCatalogResolver resolver;
	private static final ThreadLocal<XMLReader> reader = new ThreadLocal<XMLReader>();

	public static void main(final String[] argv) {
		// The exit status comes from main2: 0 when every file is valid, and 1 on a usage error,
		// when no files are found, on any exception or when any file has errors.
		System.exit(main2(argv));
	}

	public static int main2(final String[] argv) {
		String extension = "txlf"; //$NON-NLS-1$
		boolean hasErrors = false;
		try {
			final Arguments getopt = new Arguments();
			getopt.setUsage(new String[] { "Usage: ValidateTxlf [-x ext] file [files...]", //$NON-NLS-1$
					"", //$NON-NLS-1$
					"Validates TXLF files against the schema.", //$NON-NLS-1$
					"", //$NON-NLS-1$
					"Options:", //$NON-NLS-1$
					"\t-x extension: process files with extension ext. Default=" + extension + ".", //$NON-NLS-1$ //$NON-NLS-2$
					"\t-h: show this help.", "" }); //$NON-NLS-1$
			// Parse the arguments.
			getopt.parseArgumentTokens(argv, new char[] { 'c', 'x' } );
			// Process the arguments
			int c;
			// getArguments returns -1 once the options run out. -x replaces the extension and -c
			// is accepted but does nothing. Any other option, such as -h, prints the usage text
			// and returns 1 before any file is checked.
			while ((c = getopt.getArguments()) != -1) {
				switch (c) {
				case 'x':
					extension = getopt.getStringParameter();
					break;
				case 'c':
					break;
				default:
					getopt.printUsage();
					return 1;
				}
			}
			// Get arguments that are not options
			List<String> fileNames = getopt.getAllFiles();

			// The file names are filtered by the chosen extension, txlf by default. An empty
			// result stops the run with status 1.
			fileNames = DirectoryUtils.enumerateFiles(fileNames, new String[] { extension });
			if (fileNames.isEmpty()) {
				System.err.println("No input files found.\n"); //$NON-NLS-1$
				getopt.printUsage();
				return 1;
			}

			final TransStudioXliffValidator validator = new TransStudioXliffValidator();

			for (final String fileName : fileNames) {
				final Element errors = validator.validate(fileName);
				// A file counts as valid only if the error element has no content. Otherwise its
				// errors are pretty-printed, the run goes on to the next file and the final status
				// becomes 1.
				if (errors.hasContent()) {
					hasErrors = true;
					System.out.println(fileName + " - errors:"); //$NON-NLS-1$
					final XMLWriter writer = new XMLWriter(System.out, OutputFormat.createPrettyPrint());
					writer.write(errors);
					System.out.println();
				} else {
					System.out.println(fileName + " - OK"); //$NON-NLS-1$
				}
			}
		} catch (final Throwable t) {
			// Any exception thrown while checking a file ends the whole run here with status 1, so
			// later files are not checked.
			t.printStackTrace();
			return 1;
		}
		return hasErrors ? 1 : 0;
	}

	/**
	 * This overload does not close the stream; closing it is up to the caller.
	 */
	public Element validate(final InputStream stream) {
		return validate(new InputSource(stream));
	}

	public Element validate(final String xliffFilename) {
		InputStream stream = null;

		// The finally block closes the stream even when parsing throws. A file that cannot be
		// opened surfaces as an unchecked exception, not as a validation error.
		try {
			stream = new FileInputStream(xliffFilename);
			return validate(new InputSource(stream));
		} catch (final IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	/**
	 * The parser is kept per thread, so no two threads use the same one at once. One thread reuses
	 * its parser across calls, and each call installs a fresh error handler before parsing.
	 */
	private XMLReader getReader() throws SAXException {
		XMLReader xmlReader = reader.get();
		if (xmlReader == null) {
			final SAXParser parser = new SAXParser();

			parser.setFeature("http://xml.org/sax/features/validation", true); //$NON-NLS-1$
			parser.setFeature("http://apache.org/xml/features/validation/schema", true); //$NON-NLS-1$
			parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true); //$NON-NLS-1$
			// External entities are turned off, while schema validation with full checking is on.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$

			// Schema and entity lookups go through the catalog resolver, not to the locations
			// named in the document.
			parser.setProperty("http://apache.org/xml/properties/internal/entity-resolver", getResolver() //$NON-NLS-1$
					);
			reader.set(parser);
			xmlReader = parser;
		}
		return xmlReader;
	}

	/**
	 * The method is synchronized, so threads starting at the same time create only one resolver.
	 * It looks for the catalog at the classpath root first, then under properties/, and fails if
	 * neither holds it.
	 */
	private static synchronized XMLCatalogResolver getResolver() {
		if (resolver == null) {
			URL catalog = TransStudioXliffValidator.class.getClassLoader()
					.getResource("transstudio-validation-catalog.xml"); //$NON-NLS-1$
			if (catalog == null) {
				// Fall back to the properties/ folder
				catalog = TransStudioXliffValidator.class.getClassLoader()
						.getResource("properties/transstudio-validation-catalog.xml"); //$NON-NLS-1$
			}
			if (catalog == null) {
				throw new RuntimeException("Property file transstudio-validation-catalog.xml not found in CLASSPATH"); //$NON-NLS-1$
			}
			resolver = new XMLCatalogResolver();
			resolver.setPreferPublic(true);
			resolver.setUseLiteralSystemId(true);
			resolver.setCatalogList(new String[] { catalog.toString() });
		}
		return resolver;
	}

	private Element validate(final InputSource source) {
		final XMLErrorHandler errorHandler = new XMLErrorHandler();
		XMLReader reader;
		try {
			reader = getReader();
			reader.setErrorHandler(errorHandler);
		} catch (final SAXException sx) {
			throw new RuntimeException(sx);
		}
		// A fatal parse error still returns the errors gathered up to that point. Only I/O
		// failures are rethrown.
		try {
			reader.parse(source);
		} catch (final IOException ix) {
			throw new RuntimeException(ix);
		} catch (final SAXException sx) {
			return errorHandler.getErrors();
		}
		return errorHandler.getErrors();
	}
}
