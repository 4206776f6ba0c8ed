package org.brarimex.foundation3.tbx;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;

/**
 * Represents a <tt>langSet</tt> element within a TBX.
 */
public class TbxLanguage extends AbstractTbxElement
{

	/**
	 * Wrapper class to allow iterating over <tt>ntig/termGrp/term</tt>,
	 * <tt>tig/term</tt> and DCA term section term elements.
	 */
	public class TbxTermIterator extends AbstractTbxElementIterator<TbxTerm>
	{

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Iterator#next()
		 */
		@Override
		public TbxTerm next()
		{

			// Returns null instead of throwing once every term has been returned, so callers must
			// check hasNext() or test for null.
			TbxTerm term = null;

			if (getElementIterator() != null)
			{
				if (getElementIterator().hasNext())
				{
					Element currentTermElement = getElementIterator().next();
					term = new TbxTerm(currentTermElement);
				}
			}

			return term;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.brarimex.foundation3.tbx.AbstractTbxElementIterator#initIterator()
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected Iterator<Element> initIterator()
		{
			// One union query covers all three term layouts: ntig/termGrp/term, tig/term and the
			// DCA termSec term. Only paths that start at direct children of this langSet are
			// matched.
			List<Element> termEntries = getXmlElement().selectNodes(
					TbxTag.NTIG.tag() + "/" + TbxTag.TERM_GROUP.tag() + "/" + TbxTag.TERM.tag() + "|" + TbxTag.TIG.tag() + "/"
							+ TbxTag.TERM.tag() + "|" + TbxDcaTag.TERM_SEC.tag() + "/" + TbxDcaTag.TERM.tag());
			return termEntries.iterator();
		}
	}

	private Locale _language;

	/**
	 * Creates the language set from its XML element; without a language attribute the default language is used.
	 *
	 * @param xmlElement
	 *            the element represented by this instance
	 */
	public TbxLanguage(Element xmlElement)
	{
		super(xmlElement);

		Attribute languageAttribute = getXmlElement().attribute(TbxAttribute.LANGUAGE.attribute());
		// The language value is passed to Locale.makeLocale here without checks; only a missing
		// attribute falls back to TbxConstants.DEFAULT_LANGUAGE.
		_language = languageAttribute != null ? Locale.makeLocale(languageAttribute.getValue()) : TbxConstants.DEFAULT_LANGUAGE;
	}

	/**
	 *
	 * @param type
	 *            TBX description type.
	 * @param value
	 *            String for the description
	 * @return TbxDescription element that was just added.
	 */
	public TbxDescription addDescription(String type, String value)
	{
		return TbxUtils.addDescription(getXmlElement(), type, value, null, true);
	}

	/**
	 *
	 * @param tbxDescriptionType
	 *            TBX description type.
	 * @param content
	 *            A TranslatableContent instance for the description
	 * @return TbxDescription element that was just added.
	 */
	public TbxDescription addDescription(String tbxDescriptionType, TranslatableContentBuilder.TranslatableContent content)
	{
		return TbxUtils.addDescription(getXmlElement(), tbxDescriptionType, null, content, true);
	}

	/**
	 * Adds a new term to the TBX document with description content.
	 *
	 * @param content
	 *            A TranslatableContent instance for the new term
	 * @return Newly created TBXTerm
	 */
	public TbxTerm addTerm(TranslatableContentBuilder.TranslatableContent content)
	{
		// Delegates with a null value, so the content must be non-null or the private addTerm
		// throws.
		return addTerm(null, content);
	}

	/**
	 * Adds a new term to the TBX document with simple String value.
	 *
	 * @param value
	 *            String value to add as a term
	 * @return Newly created TBXTerm
	 */
	public TbxTerm addTerm(String value)
	{
		// Delegates with null content, so the value must be non-null or the private addTerm
		// throws.
		return addTerm(value, null);
	}

	/**
	 * @return a prepopulated iterator for this language set's descendants that are descriptions
	 */
	public TbxAuxInfoIteratorHelper.TbxDescriptionIterator getDescriptionIterator()
	{
		return (new TbxAuxInfoIteratorHelper(getXmlElement())).getDescriptionIterator();

	}

	/**
	 * Accessor to get the <tt>xml:lang</tt> specified for this
	 * <tt>langSet</tt>.
	 * 
	 * @return the <tt>xml:lang</tt> value
	 */
	public Locale getLanguage()
	{
		return _language;
    }

    /**
     * @return a prepopulated iterator for the term elements in this element
     */
    public TbxTermIterator getTermIterator()
    {
        return new TbxTermIterator();
    }

    /**
     * Adds new term to the TBX document and returns TBXTerm representation of that term.  This method will be invoked by creating public API
     * for adding a new term based on simple String value or via TranslationContent.
     *
     * @param value
     *            String value of the term to add.
     * @param content
     *            Term as a content to add.
     * @return created TBXTerm
     */
    private TbxTerm addTerm(String value, TranslatableContentBuilder.TranslatableContent content)
    {
        // New terms always use the tig/term layout, added as the last child of this langSet, even
        // when existing terms use ntig or DCA layouts.
        Element tig = getXmlElement().addElement(TbxTag.TIG.tag());
        Element term = tig.addElement(TbxTag.TERM.tag());

        // If both are given, the value wins and the content is ignored.
        if (value != null)
        {
            term.addText(value);
        }
        else if (content != null)
        {
            TbxUtils.addContentToElement(term, content);
        }
        else
        {
            // Reached only when both value and content are null.
            throw new RuntimeException(Messages.getString("TbxLanguage.0"));
        }

        return new TbxTerm(term);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.brarimex.foundation3.tbx.AbstractTbxElement#populatePredefinedAttributes(org.brarimex.foundation3.tbx
     * .CustomAttributeHelper)
     */
    @Override
    protected void populatePredefinedAttributes(CustomAttributeHelper customAttributeHelper)
    {
        // Registering xml:lang as predefined keeps it out of this element's custom attributes.
        customAttributeHelper.getPreDefinedAttributes().add(TbxAttribute.LANGUAGE.attribute());
    }

    /**
     * Protected setter to allow subclasses to update the language of this
     * element
     *
     * @param language
     *            the language to set
     */
    protected void setLanguage(Locale language)
    {
        // A null language throws and changes neither the XML attribute nor the field.
        if (language != null)
        {
            getXmlElement().addAttribute(TbxAttribute.LANGUAGE.attribute(), language.toString());
            _language = language;
        }
        else
        {
            throw new RuntimeException(Messages.getString("TbxLanguage.1"));
        }
    }
}
