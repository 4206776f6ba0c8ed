package org.brarimex.foundation3.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates DOM documents using a pool of DocumentBuilder instances, and provides helpers for adding elements.
 */
public class XmlDocumentBuilder 
{
    /**
     * Eagerly created singleton instance.
     */
    private final static XmlDocumentBuilder _instance = new XmlDocumentBuilder();

    /**
     * Reserved 128 instances of DocumentBuilder.
     */
    private final static int MAX_IDLE = 128;

    /**
     * DocumentBuilder pool.
     */
    private ObjectPool _pool;

    /**
     * Creates a new element and appends it to the given parent.
     */
    public static Element addElement(Document xmlDocument, Element parent,
            String name)
    {
        Element element = xmlDocument.createElement(name);

        parent.appendChild(element);

        return element;
    }

    /**
     * Creates a new element and appends it to the document as its root.
     */
    public static Element addRootElement(Document xmlDocument, String name)
    {
        Element element = xmlDocument.createElement(name);

        xmlDocument.appendChild(element);

        return element;
    }

    /**
     * The instance is built during class initialization, so the first use of this class pays for
     * filling the pool.
     */
    public static XmlDocumentBuilder getInstance()
    {
        return _instance;
    }

    /**
     * Creates the pool, fills it and prints the time this took.
     */
    private XmlDocumentBuilder()
    {
        long t = System.currentTimeMillis();
        // Load a resource pool
        this._pool = new StackObjectPool(new BasePoolableObjectFactory()
        {
            public Object makeObject() throws Exception
            {
                // Each builder comes from a new factory with default settings, so it is neither
                // namespace aware nor validating.
                return DocumentBuilderFactory.newInstance().newDocumentBuilder();
            }

            public boolean validateObject(Object obj)
            {
                return obj instanceof DocumentBuilder;
            }
        }, MAX_IDLE, MAX_IDLE);
        this.prePopulate();
        // Prints the fill time in milliseconds to standard output.
        System.out.println(System.currentTimeMillis() -t);
    }

    /**
     * Creates an empty document using a DocumentBuilder borrowed from the pool.<br>
     * A DocumentBuilder is only used by one thread while it is borrowed.
     */
    public Document createDocument()
    {
        Document doc;

        DocumentBuilder docBuilder;

        try
        {
            docBuilder = (DocumentBuilder) this._pool.borrowObject();
        }
        catch (Exception e)
        {
            throw new RuntimeException(Messages.getString("XmlDocumentBuilder.0")); //$NON-NLS-1$
        }

        // The builder is needed only for this call and goes back to the pool right after it.
        doc = docBuilder.newDocument();

        try
        {
            this._pool.returnObject(docBuilder);
        }
        catch (Exception e)
        {
            /**
             * If the DocumentBuilder cannot be returned to the pool, it is invalidated instead.
             */
            try
            {
                this._pool.invalidateObject(docBuilder);
            }
            catch (Exception e1)
            {
                throw new RuntimeException(Messages.getString("XmlDocumentBuilder.1"), e1); //$NON-NLS-1$
            }
        }

        return doc;
    }

    /**
     * Borrows MAX_IDLE instances and returns them, so the pool is filled up front instead of lazily.
     */
    private void prePopulate()
    {
        // All instances are held before any is returned. Returning each one at once would reuse a
        // single builder and leave only one idle.
        Object[] instances = new Object[MAX_IDLE];

        for (int i = 0; i < MAX_IDLE; i++)
        {
            try
            {
                instances[i] = this._pool.borrowObject();
            }
            catch (Exception e)
            {
                throw new RuntimeException(Messages.getString("XmlDocumentBuilder.2"), e); //$NON-NLS-1$
            }
        }

        for (int j = 0; j < MAX_IDLE; j++)
        {
            try
            {
                this._pool.returnObject(instances[j]);
            }
            catch (Exception e)
            {
                throw new RuntimeException(Messages.getString("XmlDocumentBuilder.2"), e); //$NON-NLS-1$
            }
        }
    }
}
