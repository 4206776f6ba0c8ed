/*
 * A singleton that runs SAX parses on parsers borrowed from a stack-based pool, each parser built
 * with external general and parameter entities switched off. Every public parse overload wraps its
 * input and handler in a ParseCallback and passes it to parseInternal. That method borrows a
 * parser, applies any per-call XMLReader features, runs the callback, then restores the previous
 * feature values and returns the parser to the pool. Because pooled parsers are reused across
 * calls, any feature change must be undone before the parser goes back; prePopulate can create
 * parsers ahead of first use.
 */
package org.brarimex.foundation3.xml;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Singleton that parses with SAX parsers taken from a pool.
 * 
 */
public class XmlSAXParser
{
    /**
     * Used both as the pool's idle cap and its initial stack capacity, and as the default count
     * for prePopulate().
     */
    private final static int MAX_IDLE = 128;

    /**
     * Built during class initialisation, before _logger below is assigned, so the constructor must
     * not log.
     */
    private final static XmlSAXParser _instance = new XmlSAXParser();

    private static final Logger _logger = LoggerFactory.getLogger(XmlSAXParser.class);

    /**
     * Holds SAXParser objects that parseInternal and prePopulate borrow and return.
     */
    private ObjectPool _pool;

    public static XmlSAXParser getInstance()
    {
        return _instance;
    }

    private XmlSAXParser()
    {
        // The two MAX_IDLE arguments set the most idle parsers kept and the initial capacity of
        // the backing stack.
        this._pool = new StackObjectPool(new BasePoolableObjectFactory()
        {
            public Object makeObject() throws Exception
            {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // External entities are not resolved unless a caller enables them through the features map
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                return factory.newSAXParser();
            }

            // Only the type is checked, so any SAXParser passes validation regardless of the state
            // it is in.
            public boolean validateObject(Object obj)
            {
                return obj instanceof SAXParser;
            }
        }, MAX_IDLE, MAX_IDLE);
    }

    /**
     * Overloads without a features map pass null, which makes parseInternal skip feature setup and
     * restore entirely.
     */
    public void parse(final File f, final DefaultHandler dh)
    {
        this.parseInternal(null, new ParseCallback() {

            public void parseInternal(SAXParser parser) throws Exception
            {
                parser.parse(f, dh);
            }
        });
    }

    /**
     * Each entry in features is set on this parser's XMLReader for this call only; for example, a
     * map with one key set to true is applied before parsing and reset to its prior value
     * afterwards.
     */
    public void parse(final File f, final DefaultHandler dh,
            Map<String, Boolean> features)
    {
        this.parseInternal(features, new ParseCallback() {

            public void parseInternal(SAXParser parser) throws Exception
            {
                parser.parse(f, dh);
            }
        });
    }

    public void parse(final InputSource is, final DefaultHandler dh)
    {
        this.parseInternal(null, new ParseCallback() {

            public void parseInternal(SAXParser parser) throws Exception
            {
                parser.parse(is, dh);
            }
        });
    }

    public void parse(final InputSource is, final DefaultHandler dh,
            Map<String, Boolean> features)
    {
        this.parseInternal(features, new ParseCallback() {

            public void parseInternal(SAXParser parser) throws Exception
            {
                parser.parse(is, dh);
            }
        });
    }

    public void parse(final InputStream is, final DefaultHandler dh)
    {
        this.parseInternal(null, new ParseCallback() {

            public void parseInternal(SAXParser parser) throws Exception
            {
                parser.parse(is, dh);
            }
        });
    }

    public void parse(final InputStream is, final DefaultHandler dh,
            Map<String, Boolean> features)
    {
        this.parseInternal(features, new ParseCallback() {

            public void parseInternal(SAXParser parser) throws Exception
            {
                parser.parse(is, dh);
            }
        });
    }

    public void parse(final String uri, final DefaultHandler dh)
    {
        this.parseInternal(null, new ParseCallback() {

            public void parseInternal(SAXParser parser) throws Exception
            {
                parser.parse(uri, dh);
            }
        });
    }

    public void parse(final String uri, final DefaultHandler dh,
            Map<String, Boolean> features)
    {
        this.parseInternal(features, new ParseCallback() {

            public void parseInternal(SAXParser parser) throws Exception
            {
                parser.parse(uri, dh);
            }
        });
    }

    public void prePopulate()
    {
        this.prePopulate(MAX_IDLE);
    }

    /**
     * Borrows poolSize parsers at once so the factory must create new ones, then returns them all
     * as idle. Returns beyond MAX_IDLE push older idle parsers out of the stack, so
     * prePopulate(200) creates 200 but keeps 128. A poolSize of 0 does nothing, and a negative one
     * fails at the array allocation.
     */
    public void prePopulate(int poolSize)
    {
        Object[] instances = new Object[poolSize];

        for (int i = 0; i < poolSize; i++)
        {
            try
            {
                instances[i] = this._pool.borrowObject();
            }
            catch (Exception e)
            {
                throw new RuntimeException(
                        Messages.getString("XmlSAXParser.4"), e); //$NON-NLS-1$
            }
        }

        for (int j = 0; j < poolSize; j++)
        {
            try
            {
                this._pool.returnObject(instances[j]);
            }
            catch (Exception e)
            {
                throw new RuntimeException(
                        Messages.getString("XmlSAXParser.4"), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Runs the callback on a borrowed parser. A borrow failure is rethrown before any features are
     * touched, so nothing needs restoring in that case.
     */
    private void parseInternal(Map<String, Boolean> features,
            ParseCallback parseCallback)
    {
        SAXParser parser;

        try
        {
            parser = (SAXParser) this._pool.borrowObject();
        }
        catch (Exception e)
        {
            throw new RuntimeException(Messages.getString("XmlSAXParser.1"), //$NON-NLS-1$
                    e);
        }

        // Both stay null when features is null. The finally block reads reader only when
        // oldFeatures is non-null, and both are set together.
        Map<String, Boolean> oldFeatures = null;
        XMLReader reader = null;
        if (features != null)
        {
            // Remember the previous feature values so they can be restored after parsing
            oldFeatures = new HashMap<String, Boolean>();
            try
            {
                reader = parser.getXMLReader();
            }
            catch (SAXException e)
            {
                throw new RuntimeException(Messages.getString("XmlSAXParser.5"), e); //$NON-NLS-1$
            }
            for (Map.Entry<String, Boolean> feature : features.entrySet())
            {
                String key = feature.getKey();
                try
                {
                    // The old value is read before the new one is set. If the key is unsupported,
                    // getFeature throws first, so nothing is recorded for that key and the parse
                    // goes on without it after the error is logged.
                    oldFeatures.put(key, reader.getFeature(key));
                    reader.setFeature(key, feature.getValue());
                }
                catch (Exception e)
                {
                    _logger.error(String.format(Messages.getString("XmlSAXParser.6"), key)); //$NON-NLS-1$
                }
            }
        }
        try
        {
            // Checked parse failures, including a SAXException from the handler, are wrapped;
            // a handler's own RuntimeException reaches the caller as it is. The finally block
            // still restores features and returns the parser.
            parseCallback.parseInternal(parser);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(Messages.getString("XmlSAXParser.2"), e); //$NON-NLS-1$
        }
        finally
        {
        	// Writes back each recorded value, so the next borrower gets the parser with the
        	// settings it had before this call.
        	if (oldFeatures != null)
            {
                for (Map.Entry<String, Boolean> feature : oldFeatures.entrySet())
                {
                    String key = feature.getKey();
                    try
                    {
                        reader.setFeature(key, feature.getValue());
                    }
                    catch (Exception e)
                    {
                        _logger.error(String.format(Messages.getString("XmlSAXParser.7"), key)); //$NON-NLS-1$
                    }
                }
            }
            // If the return fails, the parser is invalidated instead. An exception thrown here
            // from the finally block replaces any exception the parse itself raised.
            try
            {
                this._pool.returnObject(parser);
            }
            catch (Exception e)
            {
                try
                {
                    this._pool.invalidateObject(parser);
                }
                catch (Exception e1)
                {
                    throw new RuntimeException(
                            Messages.getString("XmlSAXParser.3"), e1); //$NON-NLS-1$
                }
            }
        }
    }
    
    /**
     * Lets each overload supply only its own parser.parse call, while borrowing, feature handling
     * and returning stay in parseInternal.
     */
    private static interface ParseCallback
    {
        void parseInternal(SAXParser parser) throws Exception;
    }
}
