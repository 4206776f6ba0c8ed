/*
 * Rebuilds each TBX term entry or concept entry met during a SAX parse as a dom4j element tree and
 * passes it to a subclass, optionally dropping language sections whose language is not allowed.
 * Inside an entry, and outside any excluded language section, each start tag gets an element with
 * copied attributes; the element is attached under the top of a parent stack and pushed.
 * Characters collect text, which is flushed into the element it belongs to. Language section start
 * tags count the languages kept. At the entry end tag the popped root is sent if at least one
 * language was kept or empty entries are wanted, and the per-entry state is reset.
 */
package org.brarimex.foundation3.tbx.io;

import java.util.List;
import java.util.Stack;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.tbx.TbxAttribute;
import org.brarimex.foundation3.tbx.TbxDcaTag;
import org.brarimex.foundation3.tbx.TbxTag;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractTbxTermEntryHandler extends DefaultHandler
{
    private static final Log _logger = LogFactory.getLog(AbstractTbxTermEntryHandler.class);

    /**
     * Starting value of the per-entry element counter, restored at each entry start.
     */
    private static final long _minElementID = 1;

    public static long getMinMarkerId()
    {
        return _minElementID;
    }

    /**
     * Null when there is no filter; otherwise it holds IANA codes that are compared with the
     * normalized code of each language section.
     */
    private List<String> _allowedLanguages;
    /**
     * When true, entries whose language sections were all excluded, or that have none, are still
     * sent.
     */
    private boolean _createEmptyEntry = false;
    /**
     * Per-entry counter, set to getMinMarkerId at each entry start and raised by incElementID.
     */
    private long _elementID = getMinMarkerId();
    private StringBuffer _elementText;
    private boolean _isInTermEntry;
    /**
     * Set inside a language section that failed the filter; everything in it, its own start and
     * end tags included, is skipped.
     */
    private boolean _langExcluded = false;
    private boolean _langFilterOn = false;
    /**
     * Number of language sections kept in the current entry.
     */
    private int _languageCnt;
    private Stack<Element> _parentStack;

    public AbstractTbxTermEntryHandler()
    {
        this(null, false);
    }

    public AbstractTbxTermEntryHandler(List<String> allowedLanguages)
    {
        this(allowedLanguages, false);
    }

    /**
     * A null list turns the filter off. An empty list turns it on with nothing allowed, so every
     * language section is excluded and entries are sent only when createEmptyEntry is true.
     */
    public AbstractTbxTermEntryHandler(List<String> allowedLanguages, boolean createEmptyEntry)
    {
        if (allowedLanguages != null)
        {
            _allowedLanguages = allowedLanguages;
            setLangFilterOn(true);
        }

        setInTermEntry(false);
        setCreateEmptyEntry(createEmptyEntry);
        _elementText = new StringBuffer();
        _parentStack = new Stack<>();
    }

    @Override
    public void characters(char[] characters, int start, int length) throws SAXException
    {
        // Text in excluded sections or outside an entry is dropped.
        if (shouldAppend())
        {
            String value = new String(characters, start, length);
            if (_logger.isDebugEnabled())
            {
                _logger.debug(Messages.getString("TbxTermEntryImporter.0") + value); //$NON-NLS-1$
            }
            StringBuffer elementText = getElementText();
            elementText.append(value);
        }
    }

    @Override
    public void endElement(String uri, String localName, String elementName) throws SAXException
    {
        Element element = null;
        // shouldAppend is still true at the entry end tag, so the entry root is popped here and
        // becomes element. The end tag of an excluded section pops nothing, matching its start
        // tag, which pushed nothing.
        if (shouldAppend())
        {
            element = getParentStack().pop();

            StringBuffer elementTextBuffer = getElementText();
            String elementText = elementTextBuffer.toString().trim();

            if (StringUtils.isNotBlank(elementText))
            {
                // addText appends after any existing children, so text following the last child
                // lands after it.
                element.addText(elementText);
            }

            setElementText(new StringBuffer());
        }
        if (elementName.equals(TbxTag.TERM_ENTRY.tag())
                || elementName.equals(TbxDcaTag.CONCEPT_ENTRY.tag()))
        {
            if (_logger.isDebugEnabled())
            {
                _logger.debug(Messages.getString("TbxTermEntryImporter.1")); //$NON-NLS-1$
            }
            setInTermEntry(false);
            // Example: with en allowed, an entry with en and de sections has a count of 1 and is
            // sent with only its en section. With only fr allowed, the count is 0 and the entry is
            // sent only if createEmptyEntry is true.
            if (getLanguageCnt() > 0 || isCreateEmptyEntry())
            {
                sendTermEntry(element);
            }
            resetLanguageCnt();
            // Drops any leftover elements so the next entry starts with an empty stack.
            setParentStack(new Stack<Element>());
        }
        else if (isLangFilterOn()
                && isLangExcluded()
                && (elementName.equals(TbxTag.LANGUAGE_SET.tag()) || elementName.equals(TbxDcaTag.LANGUAGE_SEC.tag())))
        {
            // Leaving the excluded section turns copying back on for the rest of the entry.
            setLangExcluded(false);
        }
    }

    @Override
    public void startElement(String uri, String elementName, String elementQName, Attributes attributes)
            throws SAXException
    {
        Element element = DocumentHelper.createElement(elementQName);
        if (elementQName.equals(TbxTag.TERM_ENTRY.tag())
                || elementQName.equals(TbxDcaTag.CONCEPT_ENTRY.tag()))
        {
            if (_logger.isDebugEnabled())
            {
                _logger.debug(Messages.getString("TbxTermEntryImporter.2")); //$NON-NLS-1$
            }
            element.addNamespace("gs4tr", "http://www.brarimex.org/schema/xliff-ext");
            // The entry root becomes the root of its own document and declares the gs4tr prefix
            // used by every marker attribute.
            DocumentHelper.createDocument(element);
            setInTermEntry(true);
            resetLanguageCnt();
            resetElementID();
        }
        else if (elementQName.equals(TbxTag.LANGUAGE_SET.tag())
                || elementQName.equals(TbxDcaTag.LANGUAGE_SEC.tag()))
        {
            if (isLangFilterOn())
            {
                // The filter reads the section's language attribute; a value that cannot be parsed
                // fails isLanguageAllowed, so the section is excluded.
                if (!isLanguageAllowed(attributes.getValue(TbxAttribute.LANGUAGE_NS.attribute())))
                {
                    // This is set before the shouldAppend check below, so the excluded section
                    // element itself is not copied.
                    setLangExcluded(true);
                }
                else
                {
                    incLanguageCnt();
                }
            }
            else
            {
                // Without a filter every language section counts.
                incLanguageCnt();
            }
        }

        // Outside an entry nothing is built, so elements between entries are ignored.
        if (shouldAppend())
        {
            formatElement(element, uri, attributes);
        }
    }

    /**
     * Copies attributes by qualified name onto the new element, then adds one gs4tr marker whose
     * value comes from getElementID.
     */
    private void appendAttributes(Element element, Attributes attributes)
    {
        for (int i = 0, len = attributes.getLength(); i < len; i++)
        {
            String attributeName = attributes.getQName(i);
            String attributeValue = attributes.getValue(i);
            // An element carries one marker, the one added below.
            if (TbxAttribute.MARKERNS.attribute().equals(attributeName))
            {
                continue;
            }
            if (TbxAttribute.LANGUAGE_NS.attribute().equals(attributeName))
            {
                try
                {
                    // The language value is rewritten to its IANA code and stored as an attribute
                    // in the XML namespace; a value that cannot be parsed is left off the element
                    // instead of failing the parse.
                    attributeValue = Locale.makeLocale(attributeValue).toIANALocaleCode();
                }
                catch(LocaleException l)
                {
                    continue;
                }
                element.addAttribute(new QName(TbxAttribute.LANGUAGE.attribute(),
                                               Namespace.get("xml","http://www.w3.org/XML/1998/namespace")), attributeValue);
            }
            else
            {
                element.addAttribute(new QName(attributeName), attributeValue);
            }
        }

        // Add unique identifier
        element.addAttribute(new QName(TbxAttribute.MARKER.attribute(),
                new Namespace("gs4tr", "http://www.brarimex.org/schema/xliff-ext")), getElementID());
    }

    /**
     * Text collected before a child starts belongs to the parent, so it is added there and the
     * buffer is cleared before the child is attached. Example: for <term>ab<hi>cd</hi>ef</term>,
     * ab goes into term when hi starts, cd into hi at its end, and ef into term at its end, which
     * keeps mixed content in order.
     */
    private void formatElement(Element element, String uri, Attributes attributes)
    {
        Stack<Element> parentStack = getParentStack();
        Element parent = null;

        if (!parentStack.isEmpty())
        {
            parent = parentStack.peek();
        }

        // We add child element to parent element and push it to stack so that it would become
        // a parent for the subsequent parsed DOM node
        if (StringUtils.isNotEmpty(uri))
        {
            element.add(Namespace.get(uri));
        }

        appendAttributes(element, attributes);

        if (parent != null)
        {
            String parentText = getElementText().toString().trim();
            if (StringUtils.isNotBlank(parentText))
            {
                parent.addText(parentText);
            }
            setElementText(new StringBuffer());
            parent.add(element);
        }

        parentStack.push(element);
    }

    private StringBuffer getElementText()
    {
        return _elementText;
    }

    private Stack<Element> getParentStack()
    {
        return _parentStack;
    }

    private boolean isInTermEntry()
    {
        return _isInTermEntry;
    }

    private boolean isLangExcluded()
    {
        return _langExcluded;
    }

    /**
     * Normalizes the section's language to its IANA code before the lookup, so allowed entries
     * must be in that form; a code that fails to parse counts as not allowed.
     */
    private boolean isLanguageAllowed(String language)
    {
        try
        {
            return _allowedLanguages != null && _allowedLanguages.contains(Locale.makeLocale(language).toIANALocaleCode());
        }
        catch (LocaleException l)
        {
            return false;
        }
    }

    private void setElementText(StringBuffer elementText)
    {
        _elementText = elementText;
    }

    private void setInTermEntry(boolean isInTermEntry)
    {
        _isInTermEntry = isInTermEntry;
    }

    private void setLangExcluded(boolean langExcluded)
    {
        _langExcluded = langExcluded;
    }

    private void setParentStack(Stack<Element> parentStack)
    {
        _parentStack = parentStack;
    }

    /**
     * Copying happens only inside an entry and outside an excluded language section.
     */
    private boolean shouldAppend()
    {
        return !isLangExcluded() && isInTermEntry();
    }

    /**
     * Returns a new random UUID on each call, so each element's marker is distinct; subclasses may
     * override it.
     */
    protected String getElementID()
    {
        return UUID.randomUUID().toString();
    }

    protected int getLanguageCnt()
    {
        return _languageCnt;
    }

    protected void incElementID()
    {
        _elementID++;
    }

    protected void incLanguageCnt()
    {
        _languageCnt++;
    }

    protected boolean isCreateEmptyEntry()
    {
        return _createEmptyEntry;
    }

    protected boolean isLangFilterOn()
    {
        return _langFilterOn;
    }

    protected void resetElementID()
    {
        _elementID = getMinMarkerId();
    }

    protected void resetLanguageCnt()
    {
        _languageCnt = 0;
    }

    /**
     * Receives the finished root of each entry that passed the count check; it is called from
     * endElement on the parsing thread.
     */
    protected abstract void sendTermEntry(Element termEntry);

    protected void setCreateEmptyEntry(boolean createEmptyEntry)
    {
        _createEmptyEntry = createEmptyEntry;
    }

    protected void setLangFilterOn(boolean langFilterOn)
    {
        _langFilterOn = langFilterOn;
    }
}
