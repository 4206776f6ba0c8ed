/*
 * Adapts a dom4j element iterator, chosen once by the subclass in initIterator, into a typed
 * iterator that is also its own Iterable. It can therefore be used directly in a for-each loop,
 * but only for one pass.
 */
package org.brarimex.foundation3.tbx;

import java.util.Iterator;

import org.dom4j.Element;

/**
 * Abstract iterator used to iterate TBX elements.
 * 
 * @param <T>
 */
public abstract class AbstractTbxElementIterator<T> implements Iterable<T>, Iterator<T> {

    private Iterator<Element> _elementIterator;

    public AbstractTbxElementIterator() {
        // initIterator runs during construction, before subclass fields are set, so it may use
        // only state that already exists.
        _elementIterator = initIterator();
    }

    @Override
    public boolean hasNext() {
        // A null element iterator is treated as empty.
        if (getElementIterator() == null) {
            return false;
        }
        return getElementIterator().hasNext();
    }

    @Override
    public Iterator<T> iterator() {
        return this;
    }

    @Override
    public abstract T next();

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    protected Iterator<Element> getElementIterator() {
        return _elementIterator;
    }

    /**
     * Abstract method used to initialize the iterator.
     */
    protected abstract Iterator<Element> initIterator();
}
