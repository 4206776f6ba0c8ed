/*
 * Reads and appends note children of any holder element. addNote rejects blank text, appends a new
 * note after the holder's existing children and sets the from attribute only when one is given.
 * XliffNoteIterator lists the holder's note children once, wraps each visited element in a new
 * XliffNote and refuses add, remove and set.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.QName;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;
import org.brarimex.foundation3.xliff.XliffTag;

/**
 * Class that will get you access over notes defined in some noteHolder element
 * like body, hcp, gdp, etc.
 *
 */
public class XliffNoteUtils {

    public static class XliffNoteIterator implements Iterable<XliffNote>,
            ListIterator<XliffNote> {
        /**
         * Set once by initIterator from the holder's note children.
         */
        ListIterator<Element> _noteIterator;

        public XliffNoteIterator(final Element noteHolderElement) {
            initIterator(noteHolderElement);
        }

        @Override
        public boolean hasNext() {
            if (getNoteIterator() != null) {
                return getNoteIterator().hasNext();
            }

            return false;
        }

        @Override
        public Iterator<XliffNote> iterator() {
            // Returns itself, so a for-each loop consumes this same cursor.
            return this;
        }

        @Override
        public XliffNote next() {
            // Past the end, next returns null instead of throwing NoSuchElementException, so
            // callers must test hasNext or check for null.
            if (getNoteIterator() != null && getNoteIterator().hasNext()) {
                Element noteElement = getNoteIterator().next();
                return new XliffNote(noteElement);
            }

            return null;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        private ListIterator<Element> getNoteIterator() {
            return _noteIterator;
        }

        private void initIterator(final Element noteHolderElement) {
            // A null holder fails here with NullPointerException, since elements is called on it
            // directly.
            List<Element> noteList = noteHolderElement
                    .elements(XliffTag.NOTE.tag());
            _noteIterator = new XliffListIteratorImpl<>(noteList);
        }

        @Override
        public void add(XliffNote e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasPrevious() {
            if (getNoteIterator() != null) {
                return getNoteIterator().hasPrevious();
            }

            return false;
        }

        @Override
        public int nextIndex() {
            return getNoteIterator().nextIndex();
        }

        @Override
        public XliffNote previous() {
            // previous likewise returns null before the start instead of throwing.
            if (getNoteIterator() != null && getNoteIterator().hasPrevious()) {
                Element noteElement = getNoteIterator().previous();
                return new XliffNote(noteElement);
            }

            return null;
        }

        @Override
        public int previousIndex() {
            return getNoteIterator().previousIndex();
        }

        @Override
        public void set(XliffNote e) {
            throw new UnsupportedOperationException();
        }
    }

    public static void addNote(final String note, final String from,
            final Element noteHolderElement) {

        // Blank text (null, empty or whitespace only) throws before any element is added, so the
        // holder is left unchanged.
        if (StringUtils.isBlank(note)) {
            throw new RuntimeException(Messages.getString("XliffNoteUtils.0")); //$NON-NLS-1$
        }

        // The note is built from a local name only, with no namespace, and appended after the
        // holder's existing children.
        Element noteElement = noteHolderElement
                .addElement(new QName(XliffTag.NOTE.tag()));
        noteElement.addText(note);

        // Any non-null from is written, even a blank one; null leaves the attribute off.
        if (from != null) {
            noteElement.addAttribute(XliffAttribute.FROM.attribute(), from);
        }
    }

    public static XliffNoteIterator getNoteIterator(
            final Element noteHolderElement) {
        return new XliffNoteIterator(noteHolderElement);
    }
}
