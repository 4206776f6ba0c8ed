package org.brarimex.foundation3.xliff;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A basic implementation for ListIterator
 * 
 */

public class XliffListIteratorImpl<T> implements ListIterator<T>, Iterable<T>
{
    /**
     * Index of the element last returned, or -1 before the first one. It can also equal the list
     * size before any backwards step.
     */
    private int _currentPosition;

    /**
     * XliffList object itself
     */
    List<T> _list;

    /**
     * Constructor that forwards iteration from beginning
     * 
     * @param list
     */
    public XliffListIteratorImpl(List<T> list)
    {
        _list = list;
        _currentPosition = -1;
    }

    /**
     * Constructor that starts past the end of the list when fromLast is set,
     * otherwise before its beginning
     * 
     * @param list
     */
    public XliffListIteratorImpl(List<T> list, boolean fromLast)
    {
        _list = list;
        if (fromLast)
        {
            _currentPosition = list.size();
        } else
        {
            _currentPosition = -1;
        }
    }

    /**
     * Constructor that iterates XliffList from a given point
     * 
     * @param list
     * @param position
     */
    public XliffListIteratorImpl(List<T> list, int position)
    {
        // The position must be a valid index, so an empty list always throws. The element at the
        // position counts as already returned: starting at 2, next() gives index 3 and previous()
        // gives index 1.
        if (position >= 0 && position <= list.size() - 1)
        {
            _list = list;
            _currentPosition = position;
        } else
        {
            throw new RuntimeException("Position is out of list size.");
        }
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#add(java.lang.Object)
     */
    @Override
    public void add(T e)
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        // With position p, more elements remain while p is below size - 1. For example, at p = 2
        // in a list of 4, one is left.
        return getCurrentPosition() < getList().size() - 1;
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#hasPrevious()
     */
    @Override
    public boolean hasPrevious()
    {
        // Reaching index 0 needs a position of at least 1.
        return getCurrentPosition() > 0;
    }

    /**
     * @see java.lang.Iterable#iterator()
     * @return Iterator to be returned from <code>iterator()</code>, so that
     *         XliffList can be used with enhanced for loops, inside collections
     *         and so on.
     */
    @Override
    public Iterator<T> iterator()
    {
        // Returns this same object rather than a fresh cursor. Calling iterator() a second time
        // therefore continues from the current position.
        return this;
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#next()
     */
    @Override
    public T next()
    {
        // Past the end this returns null instead of throwing, so a null from here may also be a
        // null element.
        if (!hasNext())
        {
            return null;
        } else
        {
            incrementCurrentPositon();
            return getList().get(getCurrentPosition());
        }
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#nextIndex()
     */
    @Override
    public int nextIndex()
    {
        return getCurrentPosition() + 1;
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#previous()
     */
    @Override
    public T previous()
    {
        // Like next(), this returns null when nothing is left in that direction.
        if (!hasPrevious())
        {
            return null;
        } else
        {
            decrementCurrentPositon();
            return getList().get(getCurrentPosition());
        }
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#previousIndex()
     */
    @Override
    public int previousIndex()
    {
        return Math.max(getCurrentPosition() - 1, -1);
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#remove()
     */
    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.ListIterator#set(java.lang.Object)
     */
    @Override
    public void set(T e)
    {
        throw new UnsupportedOperationException();
    }

    private void decrementCurrentPositon()
    {
        _currentPosition--;
    }

    private int getCurrentPosition()
    {
        return _currentPosition;
    }

    private List<T> getList()
    {
        return _list;
    }

    private void incrementCurrentPositon()
    {
        _currentPosition++;
    }
}
