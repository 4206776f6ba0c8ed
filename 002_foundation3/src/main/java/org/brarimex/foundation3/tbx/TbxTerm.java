/*
 * Wraps a TBX term element and keeps a parsed copy of its content as TextHolder objects, built by
 * TbxPlaceableHelper at construction and rebuilt by setContent. Descriptions and term notes are
 * not written on the term itself: the add methods first look for a tig parent and otherwise
 * require an ntig grandparent, throwing for any other placement. The iterators read from the
 * parent element, skipping a TERM_GROUP level when one is present.
 */
package org.brarimex.foundation3.tbx;

import java.util.List;

import org.dom4j.Element;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;

public class TbxTerm extends AbstractTbxElement implements TbxContentHolder {

    /**
     * Parsed view of the element's content; only the constructor and setContent rebuild it, so
     * edits made directly on the XML element leave it stale.
     */
    private List<TextHolder> _content;

    public TbxTerm(Element xmlElement) {
        super(xmlElement);
        TbxPlaceableHelper placeableHelper = new TbxPlaceableHelper();
        _content = placeableHelper.convertElementContentToTextHolderList(xmlElement.content());
    }

    /**
     * Adds the description to the tig parent, or to the ntig grandparent when the term sits one
     * level deeper; a missing parent or grandparent, or any other tag, throws.
     */
    public TbxDescription addDescription(String tbxDescriptionType, String value) {
        Element parent = getXmlElement().getParent();
        if (parent == null) {
            throw new RuntimeException(Messages.getString("TbxTerm.0")); //$NON-NLS-1$
        }

        if (TbxTag.TIG.tag().equals(parent.getName())) {
            return TbxUtils.addDescription(parent, tbxDescriptionType, value, null, true);
        }

        parent = parent.getParent();
        if (parent == null) {
            throw new RuntimeException(Messages.getString("TbxTerm.1")); //$NON-NLS-1$
        }

        if (TbxTag.NTIG.tag().equals(parent.getName())) {
            return TbxUtils.addDescription(parent, tbxDescriptionType, value, null, true);
        }

        throw new RuntimeException(Messages.getString("TbxTerm.2")); //$NON-NLS-1$
    }

    /**
     * Same upward walk as the String overload, but the description body comes from translatable
     * content instead of plain text.
     */
    public TbxDescription addDescription(String tbxDescriptionType,
            TranslatableContentBuilder.TranslatableContent content) {
        Element parent = getXmlElement().getParent();
        if (parent == null) {
            throw new RuntimeException(Messages.getString("TbxTerm.3")); //$NON-NLS-1$
        }

        if (TbxTag.TIG.tag().equals(parent.getName())) {
            return TbxUtils.addDescription(parent, tbxDescriptionType, null, content, true);
        }

        parent = parent.getParent();
        if (parent == null) {
            throw new RuntimeException(Messages.getString("TbxTerm.4")); //$NON-NLS-1$
        }

        if (TbxTag.NTIG.tag().equals(parent.getName())) {
            return TbxUtils.addDescription(parent, tbxDescriptionType, null, content, true);
        }

        throw new RuntimeException(Messages.getString("TbxTerm.5")); //$NON-NLS-1$
    }

    /**
     * Requires a tig parent or an ntig grandparent; in both cases the note is added to the term's
     * direct parent.
     */
    public TbxTermNote addTermNote(String type, String value) {
        Element parent = getXmlElement().getParent();
        if (parent == null) {
            throw new RuntimeException(Messages.getString("TbxTerm.0")); //$NON-NLS-1$
        }

        if (TbxTag.TIG.tag().equals(parent.getName())) {
            return TbxUtils.addTermNote(parent, type, value, null);
        }

        Element grandParent = parent.getParent();
        if (grandParent.getName().equals(TbxTag.NTIG.tag())) {
            return TbxUtils.addTermNote(parent, type, value, null);
        }

        throw new RuntimeException(Messages.getString("TbxTerm.2")); //$NON-NLS-1$
    }

    @Override
    public List<TextHolder> getContent() {
        return _content;
    }

    /**
     * Returns null when the term has no parent; a TERM_GROUP parent is skipped so descriptions are
     * read from the element above it.
     */
    public TbxAuxInfoIteratorHelper.TbxDescriptionIterator getDescriptionIterator() {
        TbxAuxInfoIteratorHelper.TbxDescriptionIterator it = null;

        Element parent = getXmlElement().getParent();
        if (parent != null) {
            if (parent.getName().equals(TbxTag.TERM_GROUP.tag())) {
                parent = parent.getParent();
            }

            if (parent != null) {
                it = new TbxAuxInfoIteratorHelper(parent).getDescriptionIterator();
            }
        }

        return it;
    }

    /**
     * Same parent selection as getDescriptionIterator, returning null when there is no parent.
     */
    public TbxAuxInfoIteratorHelper.TbxTermNoteIterator getTermNoteIterator() {
        TbxAuxInfoIteratorHelper.TbxTermNoteIterator it = null;

        Element parent = getXmlElement().getParent();
        if (parent != null) {
            if (parent.getName().equals(TbxTag.TERM_GROUP.tag())) {
                parent = parent.getParent();
            }

            if (parent != null) {
                it = new TbxAuxInfoIteratorHelper(parent).getTermNoteIterator();
            }
        }

        return it;
    }

    /**
     * Replaces all child content with plain text, which drops any inline markup, then reparses so
     * getContent matches the new XML.
     */
    public void setContent(String content) {
        Element xml = getXmlElement();
        xml.clearContent();
        xml.addText(content);

        TbxPlaceableHelper placeableHelper = new TbxPlaceableHelper();
        _content = placeableHelper.convertElementContentToTextHolderList(xml.content());
    }

    @Override
    protected void populatePredefinedAttributes(CustomAttributeHelper customAttributeHelper) {
        // do nothing
    }

}
