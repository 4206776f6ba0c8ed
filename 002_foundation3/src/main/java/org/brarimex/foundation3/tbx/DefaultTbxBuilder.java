package org.brarimex.foundation3.tbx;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;

/**
 * Default implementation for TbxBuilder.
 */
public class DefaultTbxBuilder implements TbxBuilder {

    /**
     * Set on the first getEntry call and never cleared; it decides whether getEntry appends a new
     * termEntry or reuses the last one in the body.
     */
    private boolean _entryCreated;

    private TbxDocument _tbxDocument;

    /**
     * Create a new TBX document builder from scratch.
     * 
     * @param sourceLocale
     *            source locale, may be null.
     */
    public DefaultTbxBuilder(Locale sourceLocale) {

        this(null, sourceLocale);
    }

    /**
     * Create a new TBX document builder starting from an existing TbxDocument.
     * 
     * @param tbxDocument
     */
    public DefaultTbxBuilder(TbxDocument tbxDocument) {

        this(tbxDocument, null);
    }

    /**
     * Private constructor, used to simplify the above constructors and avoid duplicating the document instantiation
     * code.
     * 
     * @param tbxDocument
     *            the TbxDocument to use; pass null to instantiate a new document.
     * @param sourceLocale
     *            the source locale to set for the new document (ignored if using an existing TbxDocument).
     */
    private DefaultTbxBuilder(TbxDocument tbxDocument, Locale sourceLocale) {

        // A fresh builder has not yet added an entry, even when the document it wraps already has
        // some.
        setEntryCreated(false);

        // When an existing document is given, sourceLocale is ignored and the root is left
        // unchanged.
        if (tbxDocument != null) {
            _tbxDocument = tbxDocument;
        } else {
            Document document = DocumentHelper.createDocument();
            initRoot(document, sourceLocale);

            _tbxDocument = new TbxDocument(document);
        }
    }

    /**
     * Adds a new description to the given language set.
     * 
     * @param tbxLanguage
     * @param tbxDescriptionType
     * @param value
     * @return
     */
    @Override
    public TbxDescription addDescription(final TbxLanguage tbxLanguage,
                                         final String tbxDescriptionType,
                                         final String value) {
        return tbxLanguage.addDescription(tbxDescriptionType, value);
    }

    @Override
    public TbxDescription addDescription(final TbxLanguage tbxLanguage,
                                         final String tbxDescriptionType,
                                         final TranslatableContentBuilder.TranslatableContent content) {
        return tbxLanguage.addDescription(tbxDescriptionType, content);
    }

    /**
     * Adds a new description to the given term element.
     * 
     * @param tbxTerm
     * @param tbxDescriptionType
     * @param value
     * @return
     */
    @Override
    public TbxDescription addDescription(final TbxTerm tbxTerm,
                                         final String tbxDescriptionType,
                                         final String value) {
        return tbxTerm.addDescription(tbxDescriptionType, value);
    }

    @Override
    public TbxDescription addDescription(final TbxTerm tbxTerm,
                                         final String tbxDescriptionType,
                                         final TranslatableContentBuilder.TranslatableContent content) {
        return tbxTerm.addDescription(tbxDescriptionType, content);
    }

    /**
     * Adds a new description to the given term entry.
     * 
     * @param tbxTermEntry
     * @param tbxDescriptionType
     * @param value
     * @return
     */
    @Override
    public TbxDescription addDescription(final TbxTermEntry tbxTermEntry,
                                         final String tbxDescriptionType,
                                         final String value) {

        return tbxTermEntry.addDescription(tbxDescriptionType, value);
    }

    @Override
    public TbxDescription addDescription(final TbxTermEntry tbxTermEntry,
                                         final String tbxDescriptionType,
                                         final TranslatableContentBuilder.TranslatableContent content) {
        return tbxTermEntry.addDescription(tbxDescriptionType, content);
    }

    /**
     * Adds a TBX language element.
     * 
     * @param language
     * @return
     */
    @Override
    public TbxLanguage addLanguage(final Locale language) {
        // Each call adds a new language set to the entry chosen by getEntry. On a new document,
        // every language lands in the same single termEntry.
        Element lastEntryElement = getEntry();

        Element languageElement = lastEntryElement.addElement(TbxTag.LANGUAGE_SET.tag());
        // language must not be null, since toString is called on it.
        languageElement.addAttribute(TbxAttribute.LANGUAGE.attribute(), language.toString());

        return new TbxLanguage(languageElement);
    }

    @Override
    public TbxTerm addTerm(final TbxLanguage tbxLanguage,
                           final String value) {
        return tbxLanguage.addTerm(value);
    }

    @Override
    public TbxTerm addTerm(final TbxLanguage tbxLanguage,
                           final TranslatableContentBuilder.TranslatableContent content) {
        return tbxLanguage.addTerm(content);
    }

    @Override
    public TbxDocument getTbxDocument() {
        return _tbxDocument;
    }

    /**
     * Finds or creates the termEntry that receives new language sets, creating missing text and
     * body elements on the way. The first call on a document whose body already holds an entry
     * appends a new one.
     */
    private Element getEntry() {

        Element textElement = getTbxDocument().getXmlElement().element(TbxTag.TEXT.tag());
        if (textElement == null) {
            textElement = getTbxDocument().getXmlElement().addElement(TbxTag.TEXT.tag());
        }

        Element bodyElement = textElement.element(TbxTag.BODY.tag());

        // no body
        if (bodyElement == null) {
            // Marking the entry as created makes later calls reuse it instead of adding another.
            setEntryCreated(true);
            return textElement.addElement(TbxTag.BODY.tag()).addElement(TbxTag.TERM_ENTRY.tag());
        }

        // body with no terms yet
        Element entryElement = bodyElement.element(TbxTag.TERM_ENTRY.tag());
        if (entryElement == null) {
            setEntryCreated(true);
            return bodyElement.addElement(TbxTag.TERM_ENTRY.tag());
        }

        // an entry was already created by this builder,
        // we return the last entry of the body
        if (isEntryCreated()) {
            List<?> entryElements = bodyElement.elements(TbxTag.TERM_ENTRY.tag());
            return (Element) entryElements.get(entryElements.size() - 1);
        }

        // Flag that another entry is about to be created,
        // and return it.
        setEntryCreated(true);
        return bodyElement.addElement(TbxTag.TERM_ENTRY.tag());
    }

    private void initRoot(Document document,
                          Locale sourceLocale) {

        Element root = DocumentHelper.createElement(TbxTag.ROOT.tag());
        // The type attribute always gets the literal TBX, the same value as
        // TbxConstants.DEFAULT_ROOT_ATTRIBUTE.
        root.addAttribute(TbxAttribute.TYPE.attribute(), "TBX");

        if (sourceLocale != null) {
            // Uses the plain lang attribute, not xml:lang. With a null locale the attribute is
            // omitted.
            root.addAttribute(TbxAttribute.LANGUAGE.attribute(), sourceLocale.toString());
        }

        document.setRootElement(root);
    }

    private boolean isEntryCreated() {
        return _entryCreated;
    }

    private void setEntryCreated(boolean entryCreated) {
        this._entryCreated = entryCreated;
    }
}
