/*
 * Produces one-pass iterators over the descriptions, image items and term notes found under one
 * parent element. Each getter creates a fresh iterator. That iterator selects its matching
 * elements from the parent when it is constructed, then wraps each one in the matching TBX class
 * as next() is called. Repeating a traversal therefore means calling the getter again.
 */
package org.brarimex.foundation3.tbx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Helper class used to find different types of descriptors in a TBX document.
 */
public class TbxAuxInfoIteratorHelper {

    /**
     * DOM4J parent element.
     */
    private Element _parentElement;

    public TbxAuxInfoIteratorHelper(Element parentElement) {
        _parentElement = parentElement;
    }

    /**
     * Returns a new iterator on each call, since each one can be read only once.
     */
    public TbxDescriptionIterator getDescriptionIterator() {
        return new TbxDescriptionIterator();
    }

    public TbxImageItemIterator getImageItemIterator() {
        return new TbxImageItemIterator();
    }

    public TbxTermNoteIterator getTermNoteIterator() {
        return new TbxTermNoteIterator();
    }

    private Element getParentElement() {
        return _parentElement;
    }

    /**
     * Description iterator
     */
    public class TbxDescriptionIterator extends AbstractTbxElementIterator<TbxDescription> {

        public TbxDescriptionIterator() {
        }

        @Override
        public TbxDescription next() {
            // Returns null instead of throwing NoSuchElementException once the elements run out,
            // so callers should test hasNext first.
            if (getElementIterator() != null && getElementIterator().hasNext()) {
                Element descriptionElement = getElementIterator().next();
                return new TbxDescription(descriptionElement);
            }

            return null;
        }

        @Override
        protected Iterator<Element> initIterator() {
            List<Element> descriptionList = new ArrayList<Element>();

            // For a termSec parent, the descriptions of the termSec's own parent element are
            // collected first, ahead of the termSec's own descriptions.
            if (getParentElement().getName().equals(TbxDcaTag.TERM_SEC.tag())) {
                descriptionList.addAll(getParentElement().getParent().selectNodes(TbxConstants.DESCRIPTION_NODES));
            }

            // DESCRIPTION_NODES matches descrip children of the element and descrip elements one
            // level inside a descripGrp child.
            descriptionList.addAll(getParentElement().selectNodes(TbxConstants.DESCRIPTION_NODES));

            return descriptionList.iterator();
        }
    }

    /**
	 * Image item iterator
	 */
    public class TbxImageItemIterator extends AbstractTbxElementIterator<TbxImageItem> {

    	public TbxImageItemIterator() {
        }

        @Override
        public TbxImageItem next() {
            if (getElementIterator() != null && getElementIterator().hasNext()) {
                Element descriptionElement = getElementIterator().next();
                return new TbxImageItem(descriptionElement);
            }
            return null;
        }

        @Override
        protected Iterator<Element> initIterator() {
            // A bare name as the path selects only matching direct children of the parent.
            List<Element> imageItemList = getParentElement().selectNodes(TbxTag.ITEM.tag());
            return imageItemList.iterator();
        }
    }
    /**
     * Term note iterator
     */
    public class TbxTermNoteIterator extends AbstractTbxElementIterator<TbxTermNote> {

        public TbxTermNoteIterator() {
        }

        @Override
        public TbxTermNote next() {
            if (getElementIterator() != null && getElementIterator().hasNext()) {
                Element termNoteElement = getElementIterator().next();
                return new TbxTermNote(termNoteElement);
            }

            return null;
        }

        @Override
        protected Iterator<Element> initIterator() {
            // The union takes termNote children of the parent plus termNote elements inside its
            // termGrp children.
            List<Element> termNoteList = getParentElement().selectNodes(
                    TbxTag.TERM_NOTE.tag() + "|" + TbxTag.TERM_GROUP.tag() + "/" + TbxTag.TERM_NOTE.tag());
            return termNoteList.iterator();
        }
    }
}
