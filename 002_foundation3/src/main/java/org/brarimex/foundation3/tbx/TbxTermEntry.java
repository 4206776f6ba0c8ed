/*
 * Holds one termEntry XML element and edits it through marker IDs: languages, terms, term notes
 * and descriptions are added with a gs4tr marker attribute, then found again by XPath on that
 * marker for update or removal. update() takes a list of UpdateCommand, stores the callback, and
 * routes each command by action (add, update, remove) and by type (language, description, term,
 * note) to the public methods. Those methods change the XML first and then report the same call to
 * the callback if one is set. Every marker lookup goes through getElement, which demands exactly
 * one match, so a missing or duplicated marker ends in a RuntimeException. Unmarked helpers such
 * as addLanguage(Locale) and addDescription(type, value) write XML without calling the callback.
 */
package org.brarimex.foundation3.tbx;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.tree.DefaultElement;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.tbx.io.DefaultTbxTermEntryReader;

public class TbxTermEntry extends AbstractTbxElement {

    /**
     * Walks the language children of this entry, both LANGUAGE_SET elements and the LANGUAGE_SEC
     * tag from TbxDcaTag, wrapping each in a TbxLanguage.
     */
    public class TbxLanguageIterator extends AbstractTbxElementIterator<TbxLanguage> {

        @Override
        public TbxLanguage next() {
            // Returns null once the elements run out instead of throwing, so callers must treat
            // null as the end.
            if (getElementIterator() != null && getElementIterator().hasNext()) {
                Element nextLanguage = getElementIterator().next();
                return new TbxLanguage(nextLanguage);
            }

            return null;
        }

        @Override
        protected Iterator<Element> initIterator() {
            // The path has no leading slash, so only direct children of this entry match; the list
            // is fixed when initIterator runs, so languages added afterwards are not seen.
            List<Element> languageList = TbxTermEntry.this.getXmlElement().selectNodes(
                    TbxTag.LANGUAGE_SET.tag() + "|" + TbxDcaTag.LANGUAGE_SEC.tag());//$NON-NLS-1$
            return languageList.iterator();
        }
    }

    /**
     * Null commands and id give a bare termEntry with no ID attribute and no commands applied.
     */
    public static TbxTermEntry createEmptyTbxTermEntry() {
        return createTbxTermEntry(null, null);
    }

    public static TbxTermEntry createTbxTermEntry(List<UpdateCommand> commands, String id) {
        // The bare element is serialized and read back through DefaultTbxTermEntryReader, so the
        // returned entry comes from the reader rather than wrapping this element; getBytes() uses
        // the platform default charset for that round trip.
        Element xml = new DefaultElement(TbxTag.TERM_ENTRY.tag());

        if (id != null) {
            xml.addAttribute(TbxAttribute.ID.attribute(), id);
        }

        DefaultTbxTermEntryReader importer = new DefaultTbxTermEntryReader(
                new ByteArrayInputStream(xml.asXML().getBytes()), null, null, true);

        try {
            TbxTermEntry entry = importer.readItem();
            if (commands != null && !commands.isEmpty()) {
                // Commands are applied with a null callback, so none of these edits are reported.
                entry.update(commands, null);
            }

            return entry;
        } finally {
            // stop() runs even when readItem or a command throws, so the reader is stopped on
            // every path.
            importer.stop();
        }

    }

    /**
     * Null and empty IDs are rejected; whitespace-only IDs pass.
     */
    private static void validateMarkerID(String markerID) {
        if (markerID == null || markerID.isEmpty()) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.23")); //$NON-NLS-1$
        }
    }

    /**
     * Builds an XPath string literal for any value, since XPath 1.0 literals have no escape:
     * double quotes when the text has none, single quotes when it has double quotes but no single
     * ones, and concat() when both appear.
     */
    private static String toXPathLiteral(String value) {
        String text = String.valueOf(value);
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (text.indexOf('\'') < 0) {
            return "'" + text + "'"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Example: say "it's" splits on the double quote into say , it's and an empty tail (the -1
        // limit keeps it), giving concat("say ", '"', "it's", '"', "").
        StringBuilder sb = new StringBuilder("concat("); //$NON-NLS-1$
        String[] parts = text.split("\"", -1); //$NON-NLS-1$
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(", '\"', "); //$NON-NLS-1$
            }
            sb.append('"').append(parts[i]).append('"');
        }
        return sb.append(')').toString();
    }

    /**
     * Namespace for the marker attribute written on every element added through the marker-based
     * methods.
     */
    private static Namespace _ns_gs4tr = new Namespace("gs4tr", "http://www.brarimex.org/schema/xliff-ext");//$NON-NLS-1$ //$NON-NLS-2$
    /**
     * xml:lang must be written under the reserved XML namespace.
     */
    private static Namespace _ns_xml = Namespace.get("xml", "http://www.w3.org/XML/1998/namespace");//$NON-NLS-1$ //$NON-NLS-2$
    private static QName _qnameLanguage = new QName(TbxAttribute.LANGUAGE.attribute(), _ns_xml);
    private static QName _qnameMarker = new QName(TbxAttribute.MARKER.attribute(), _ns_gs4tr);

    /**
     * Set by update() and left in place afterwards, so later direct calls to the marker-based
     * methods also notify it until the next update() replaces it.
     */
    private TbxTermEntryCallback _callback;

    public TbxTermEntry() {
        this(new DefaultElement(TbxTag.TERM_ENTRY.tag()));
    }

    public TbxTermEntry(Element xmlElement) {
        super(xmlElement);
    }

    public TbxDescription addDescription(String tbxDescriptionType, String value) {
        return TbxUtils.addDescription(getXmlElement(), tbxDescriptionType, value, null, false);
    }

    /**
     * Adds a description under the element whose marker is parentID, which may be the entry
     * itself, a langSet or a term; for a term, TbxTerm places it on the enclosing tig or ntig.
     */
    public void addDescription(String parentID, String markerID, String tbxDescriptionType, String value) {
        validateMarkerID(parentID);
        validateMarkerID(markerID);

        // A marker already present anywhere in the tree is refused, which keeps each marker
        // matching a single element for later lookups.
        if (checkMarkerID(markerID)) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.20")); //$NON-NLS-1$
        }

        if (value == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.10")); //$NON-NLS-1$
        }

        if (StringUtils.isBlank(tbxDescriptionType)) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.13")); //$NON-NLS-1$
        }

        // The // path searches every element for the parent marker; getElement throws if none or
        // several match.
        Element parent = getElement(
                String.format("//*[@%s=%s]", TbxAttribute.MARKERNS.attribute(), toXPathLiteral(parentID)),//$NON-NLS-1$
                String.format(Messages.getString("TbxTermEntry.11"), parentID)); //$NON-NLS-1$

        if (parent == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.15"));
        }

        Element description = null;

        if (TbxTag.TERM_ENTRY.tag().equals(parent.getName())) {
            description = addDescription(tbxDescriptionType, value).getXmlElement();
        } else if (TbxTag.LANGUAGE_SET.tag().equals(parent.getName())) {
            TbxLanguage language = new TbxLanguage(parent);
            description = language.addDescription(tbxDescriptionType, value).getXmlElement();
        } else if (TbxTag.TERM.tag().equals(parent.getName())) {
            TbxTerm term = new TbxTerm(parent);
            description = term.addDescription(tbxDescriptionType, value).getXmlElement();
        } else {
            throw new RuntimeException(Messages.getString("TbxTermEntry.18"));//$NON-NLS-1$
        }

        // The marker is attached only after the chosen parent has created the description, so the
        // element can be found by markerID later.
        description.addAttribute(_qnameMarker, markerID);

        // The callback hears of the change only after the XML edit succeeded.
        if (callbackExists()) {
            getCallback().addDescription(parentID, markerID, tbxDescriptionType, value);
        }
    }

    public TbxDescription addDescription(String tbxDescriptionTypes,
            TranslatableContentBuilder.TranslatableContent content) {
        return TbxUtils.addDescription(getXmlElement(), tbxDescriptionTypes, null, content, false);
    }

    /**
     * Adds a langSet with xml:lang but no marker and without calling the callback.
     */
    public TbxLanguage addLanguage(Locale locale) {
        return addLanguage(locale, true);
    }

    /**
     * Adds a language set; the language is written as xml:lang when
     * addXmlNamespace is true and as a plain lang attribute otherwise.
     *
     * @param locale
     * @param addXmlNamespace
     *            flag - add the xml namespace language attribute or not
     * @return newly created TbxLanguage
     */
    public TbxLanguage addLanguage(Locale locale, boolean addXmlNamespace) {
        if (locale == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.8")); //$NON-NLS-1$
        }

        // locale.toString() supplies the language code, so an empty result is rejected as well as
        // null.
        String language = locale.toString();
        if (language == null || language.length() == 0) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.8")); //$NON-NLS-1$
        }

        Element langSet = getXmlElement().addElement(TbxTag.LANGUAGE_SET.tag());

        if (addXmlNamespace) {
            langSet.addAttribute(_qnameLanguage, language);
        } else {
            langSet.addAttribute(TbxAttribute.LANGUAGE.attribute(), language);
        }

        return new TbxLanguage(langSet);
    }

    /**
     * Validates the marker and locale, then uses the String overload with locale.toString(), which
     * repeats the marker checks and reports to the callback.
     */
    public void addLanguage(String markerID, Locale locale) {
        validateMarkerID(markerID);

        if (locale == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.8")); //$NON-NLS-1$
        }

        addLanguage(markerID, locale.toString());
    }

    public void addLanguage(String markerID, String language) {
        validateMarkerID(markerID);

        if (checkMarkerID(markerID)) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.21"));//$NON-NLS-1$
        }

        if (language == null || language.length() == 0) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.8")); //$NON-NLS-1$
        }

        Element langSet = getXmlElement().addElement(TbxTag.LANGUAGE_SET.tag());

        // Unlike addLanguage(Locale, boolean), this overload always writes xml:lang and attaches
        // the marker.
        langSet.addAttribute(_qnameLanguage, language);
        langSet.addAttribute(_qnameMarker, markerID);

        if (callbackExists()) {
            getCallback().addLanguage(markerID, language);
        }
    }

    /**
     * languageID is the marker of an existing langSet; the new term goes into a fresh tig under
     * it. comment is not stored in the XML and only reaches the callback.
     */
    public void addTerm(String languageID, String markerID, String value, String comment) {
        validateMarkerID(languageID);
        validateMarkerID(markerID);

        if (checkMarkerID(markerID)) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.22"));//$NON-NLS-1$
        }

        if (value == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.9")); //$NON-NLS-1$
        }

        // findLanguageElement searches only direct langSet children of this entry.
        Element language = findLanguageElement(languageID);
        if (language == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.12")); //$NON-NLS-1$
        }

        Element tig = language.addElement(TbxTag.TIG.tag());
        Element term = tig.addElement(TbxTag.TERM.tag());
        // A blank value leaves the term element empty but still creates and marks it; only null is
        // refused above.
        if (StringUtils.isNotBlank(value)) {
            term.setText(value);
        }
        term.addAttribute(_qnameMarker, markerID);

        if (callbackExists()) {
            getCallback().addTerm(languageID, markerID, value, comment);
        }
    }

    /**
     * languageID here is looked up with findTermElement, so it must be the marker of an existing
     * term; TbxTerm then places the note beside that term.
     */
    public void addTermNote(String languageID, String markerID, String type, String value) {
        validateMarkerID(languageID);
        validateMarkerID(markerID);

        if (checkMarkerID(markerID)) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.31"));//$NON-NLS-1$
        }

        if (value == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.32"));//$NON-NLS-1$
        }

        Element term = findTermElement(languageID);
        if (term == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.12"));//$NON-NLS-1$
        }

        TbxTerm tbxTerm = new TbxTerm(term);
        Element termNote = tbxTerm.addTermNote(type, value).getXmlElement();
        termNote.addAttribute(_qnameMarker, markerID);

        if (callbackExists()) {
            getCallback().addTermNote(languageID, markerID, type, value);
        }
    }

    /**
     * The leading // makes XPath search from the root of the tree holding this element, not only
     * inside this entry, so markers must be unique across that whole tree.
     */
    public boolean checkMarkerID(String markerID) {
        validateMarkerID(markerID);

        Element el = getXmlElement();
        List<Node> nodes = el.selectNodes("//*[@" + TbxAttribute.MARKERNS.attribute() + "=" + toXPathLiteral(markerID) + "]");

        if (nodes.isEmpty()) {
            return false;
        }

        return true;
    }

    public TbxAuxInfoIteratorHelper.TbxDescriptionIterator getDescriptionIterator() {
        TbxAuxInfoIteratorHelper auxInfoIteratorHelper = new TbxAuxInfoIteratorHelper(getXmlElement());

        return auxInfoIteratorHelper.getDescriptionIterator();
    }

    public TbxLanguageIterator getLanguageIterator() {
        return new TbxLanguageIterator();
    }

    /**
     * When the description sits inside a DESCRIPTION_GROUP element the whole group is detached,
     * taking any sibling content with it. Returns true or throws, never false.
     */
    public boolean removeDescription(String markerID) {
        validateMarkerID(markerID);

        Element element = findDescriptionElement(markerID);

        Element parent = element.getParent();
        if (parent != null && TbxTag.DESCRIPTION_GROUP.tag().equals(parent.getName())) {
            parent.detach();
        } else {
            element.detach();
        }

        if (callbackExists()) {
            getCallback().removeDescription(markerID);
        }

        return true;
    }

    /**
     * Only direct langSet children can match, and getXmlElement().remove() must succeed for the
     * method to return true.
     */
    public boolean removeLanguage(String markerID) {
        validateMarkerID(markerID);

        Element el = findLanguageElement(markerID);
        if (el == null) {
            throw new RuntimeException(String.format(Messages.getString("TbxTermEntry.27"), markerID)); //$NON-NLS-1$
        } else {
            if (getXmlElement().remove(el)) {
                if (callbackExists()) {
                    getCallback().removeLanguage(markerID);
                }

                return true;
            }
        }

        // Reached when remove() reports that the element was not removed from this entry.
        throw new RuntimeException(Messages.getString("TbxTermEntry.19"));//$NON-NLS-1$
    }

    /**
     * Detaches the whole tig that wraps the term, or, for a term one level deeper, the ntig two
     * levels up, along with every note and description inside it.
     */
    public boolean removeTerm(String markerID) {
        validateMarkerID(markerID);

        Element element = findTermElement(markerID);

        if (element == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.14"));//$NON-NLS-1$
        }

        Element parent = element.getParent();
        if (parent == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.0")); //$NON-NLS-1$
        }

        if (TbxTag.TIG.tag().equals(parent.getName())) {
            parent.detach();
        } else {
            parent = parent.getParent();
            if (parent == null) {
                throw new RuntimeException(Messages.getString("TbxTermEntry.24"));//$NON-NLS-1$
            }

            if (TbxTag.NTIG.tag().equals(parent.getName())) {
                parent.detach();
            } else {
                throw new RuntimeException(Messages.getString("TbxTermEntry.25"));//$NON-NLS-1$
            }
        }

        if (callbackExists()) {
            getCallback().removeTerm(markerID);
        }

        return true;
    }

    /**
     * Detaches only the note element; the parent checks confirm it sits directly in a tig or two
     * levels below an ntig, and throw otherwise.
     */
    public boolean removeTermNote(String markerID) {
        validateMarkerID(markerID);

        Element element = findTermNoteElement(markerID);

        if (element == null) {
            throw new RuntimeException(String.format(Messages.getString("TbxTermEntry.33"), markerID)); //$NON-NLS-1$
        }

        Element parent = element.getParent();
        if (parent == null) {
            throw new RuntimeException(Messages.getString("TbxTermEntry.34")); //$NON-NLS-1$
        }

        if (TbxTag.TIG.tag().equals(parent.getName())) {
            element.detach();
        } else {
            parent = parent.getParent();
            if (parent == null) {
                throw new RuntimeException(Messages.getString("TbxTermEntry.35"));//$NON-NLS-1$
            }

            if (TbxTag.NTIG.tag().equals(parent.getName())) {
                element.detach();
            } else {
                throw new RuntimeException(Messages.getString("TbxTermEntry.36"));//$NON-NLS-1$
            }
        }

        if (callbackExists()) {
            getCallback().removeTermNote(markerID);
        }

        return true;
    }

    /**
     * Commands run in list order, so a later command may use markers created by an earlier one;
     * there is no rollback, and a failing command leaves earlier changes in the XML.
     */
    public void update(List<UpdateCommand> commands, TbxTermEntryCallback callback) throws RuntimeException {
        // Stored before the loop so every dispatched method sees it; passing null clears an
        // earlier callback.
        setCallback(callback);

        for (UpdateCommand command : commands) {
            switch (command.getCommandEnum()) {
            case UPDATE: {
                commandUpdate(command);
                break;
            }
            case ADD: {
                commandAdd(command);
                break;
            }
            case REMOVE: {
                commandRemove(command);
                break;
            }
            default: {
                throw new RuntimeException(Messages.getString("TbxTermEntry.1"));//$NON-NLS-1$
            }
            }
        }
    }

    /**
     * A null type keeps the existing type attribute; the content is replaced either way.
     */
    public void updateDescription(String markerID, String newValue, String tbxDescriptionTypes) {
        validateMarkerID(markerID);

        TbxDescription description = findDescription(markerID);

        if (description == null) {
            throw new RuntimeException(String.format(Messages.getString("TbxTermEntry.28"), markerID)); //$NON-NLS-1$
        }

        // set type
        if (tbxDescriptionTypes != null) {
            description.getXmlElement().addAttribute(TbxAttribute.TYPE.attribute(), tbxDescriptionTypes);
        }

        // set value
        description.setContent(newValue);

        if (callbackExists()) {
            getCallback().updateDescription(markerID, newValue, tbxDescriptionTypes);
        }
    }

    public void updateLanguage(String markerID, String newValue) {
        validateMarkerID(markerID);

        TbxLanguage language = findLanguage(markerID);

        if (language == null) {
            throw new RuntimeException(String.format(Messages.getString("TbxTermEntry.29"), markerID)); //$NON-NLS-1$
        }

        // newValue is parsed into a Locale by Locale.makeLocale before being written.
        language.setLanguage(Locale.makeLocale(newValue));

        if (callbackExists()) {
            getCallback().updateLanguage(markerID, newValue);
        }
    }

    public void updateTerm(String markerID, String newValue, String comment) {
        validateMarkerID(markerID);

        TbxTerm term = findTerm(markerID);

        if (term == null) {
            throw new RuntimeException(String.format(Messages.getString("TbxTermEntry.30"), markerID)); //$NON-NLS-1$
        }

        // A blank newValue leaves the term text unchanged, but the callback still receives the
        // call with that value.
        if (StringUtils.isNotBlank(newValue)) {
            term.setContent(newValue);
        }

        if (callbackExists()) {
            getCallback().updateTerm(markerID, newValue, comment);
        }
    }

    public void updateTermNote(String markerID, String newValue) {
        validateMarkerID(markerID);

        TbxTermNote termNote = findTermNote(markerID);

        if (termNote == null) {
            throw new RuntimeException(String.format(Messages.getString("TbxTermEntry.37"), markerID)); //$NON-NLS-1$
        }

        // Same rule as updateTerm: blank values leave the note unchanged, and the callback's
        // updateNote is still called.
        if (StringUtils.isNotBlank(newValue)) {
            termNote.setContent(newValue);
        }

        if (callbackExists()) {
            getCallback().updateNote(markerID, newValue);
        }
    }

    private boolean callbackExists() {
        return getCallback() != null;
    }

    /**
     * For ADD, parentMarkerId picks the parent: any marked element for descriptions, a langSet for
     * terms, and a term for notes; LANG uses no parent.
     */
    private void commandAdd(UpdateCommand command) {
        switch (command.getTypeEnum()) {
        case LANG: {
            addLanguage(command.getMarkerId(), command.getValue());
            break;
        }
        case DESCRIP: {
            addDescription(command.getParentMarkerId(), command.getMarkerId(), command.getSubType(),
                    command.getValue());
            break;
        }
        case TERM: {
            addTerm(command.getParentMarkerId(), command.getMarkerId(), command.getValue(), command.getComment());
            break;
        }
        case NOTE: {
            addTermNote(command.getParentMarkerId(), command.getMarkerId(), command.getSubType(), command.getValue());
            break;
        }
        default: {
            throw new RuntimeException(Messages.getString("TbxTermEntry.2"));//$NON-NLS-1$
        }
        }
    }

    /**
     * REMOVE needs only the marker of the element to delete.
     */
    private void commandRemove(UpdateCommand command) {
        switch (command.getTypeEnum()) {
        case LANG: {
            removeLanguage(command.getMarkerId());
            break;
        }
        case DESCRIP: {
            removeDescription(command.getMarkerId());
            break;
        }
        case TERM: {
            removeTerm(command.getMarkerId());
            break;
        }
        case NOTE: {
            removeTermNote(command.getMarkerId());
            break;
        }
        default: {
            throw new RuntimeException(Messages.getString("TbxTermEntry.3"));//$NON-NLS-1$
        }
        }
    }

    /**
     * For UPDATE, subType is used only for descriptions and comment only for terms.
     */
    private void commandUpdate(UpdateCommand command) {
        switch (command.getTypeEnum()) {
        case LANG: {
            updateLanguage(command.getMarkerId(), command.getValue());
            break;
        }
        case DESCRIP: {
            updateDescription(command.getMarkerId(), command.getValue(), command.getSubType());
            break;
        }
        case TERM: {
            updateTerm(command.getMarkerId(), command.getValue(), command.getComment());
            break;
        }
        case NOTE: {
            updateTermNote(command.getMarkerId(), command.getValue());
            break;
        }
        default: {
            throw new RuntimeException(Messages.getString("TbxTermEntry.26"));//$NON-NLS-1$
        }
        }
    }

    private TbxTermEntryCallback getCallback() {
        return _callback;
    }

    private void setCallback(TbxTermEntryCallback callback) {
        _callback = callback;
    }

    /**
     * The find methods never receive null from the element lookup, because getElement throws when
     * nothing matches.
     */
    protected TbxDescription findDescription(String markerID) {
        return new TbxDescription(findDescriptionElement(markerID));
    }

    protected Element findDescriptionElement(String markerID) {
        return getElement(String.format("//%s[@%s=%s]", TbxTag.DESCRIPTION.tag(), TbxAttribute.MARKERNS, toXPathLiteral(markerID)), //$NON-NLS-1$
                String.format(Messages.getString("TbxTermEntry.7"), markerID));//$NON-NLS-1$
    }

    protected TbxLanguage findLanguage(String markerID) {
        return new TbxLanguage(findLanguageElement(markerID));
    }

    /**
     * No leading slash: only langSet children of this entry are searched, while the other find
     * methods use // and search the whole tree.
     */
    protected Element findLanguageElement(String markerID) {
        return getElement(String.format("%s[@%s=%s]", TbxTag.LANGUAGE_SET.tag(), TbxAttribute.MARKERNS, toXPathLiteral(markerID)),//$NON-NLS-1$
                String.format(Messages.getString("TbxTermEntry.5"), markerID)); //$NON-NLS-1$
    }

    protected TbxTerm findTerm(String markerID) {
        return new TbxTerm(findTermElement(markerID));
    }

    protected Element findTermElement(String markerID) {
        return getElement(String.format("//%s[@%s=%s]", TbxTag.TERM.tag(), TbxAttribute.MARKERNS, toXPathLiteral(markerID)), //$NON-NLS-1$
                String.format(Messages.getString("TbxTermEntry.6"), markerID)); //$NON-NLS-1$
    }

    protected TbxTermNote findTermNote(String markerID) {
        return new TbxTermNote(findTermNoteElement(markerID));
    }

    protected Element findTermNoteElement(String markerID) {
        return getElement(
                String.format("//%s[@%s=%s]", TbxTag.TERM_NOTE.tag(), //$NON-NLS-1$
                        TbxAttribute.MARKERNS, toXPathLiteral(markerID)),
                String.format(Messages.getString("TbxTermEntry.39"), markerID)); //$NON-NLS-1$
    }

    /**
     * Requires exactly one match: zero or several both throw with the given message, so markers
     * must be unique for lookups to work.
     */
    protected Element getElement(String xpath, String errorMessage) {
        List<Element> elements = getXmlElement().selectNodes(xpath);
        if (elements == null || elements.size() != 1) {
            throw new RuntimeException(errorMessage);
        }

        return elements.get(0);
    }

    @Override
    protected void populatePredefinedAttributes(CustomAttributeHelper customAttributeHelper) {
        // do nothing
    }

}
