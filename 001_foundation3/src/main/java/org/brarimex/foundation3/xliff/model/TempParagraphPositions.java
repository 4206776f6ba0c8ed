/*
 * Keeps a navigable history of paragraph positions as a doubly linked chain of nodes with one
 * cursor. addPosition links a new node after the cursor and moves the cursor to it.
 * getNextPosition and getPreviousPosition move the cursor one step and return the value there, or
 * null when they cannot move. All public methods are synchronized on the instance, so the cursor
 * and the links change under one lock.
 */
package org.brarimex.foundation3.xliff.model;

public class TempParagraphPositions
{
    private class Position
    {

        private Long _position;

        private Position _nextVersion;
        private Position _priviousVersion;

        public Position(Long position)
        {
            _position = position;
        }

        public Position getNextPosition()
        {

            return _nextVersion;
        }

        public Long getPosition()
        {

            return _position;
        }

        public Position getPreviousVersion()
        {

            return _priviousVersion;
        }

        public void setNextVersion(Position nextVersion)
        {
            _nextVersion = nextVersion;
        }

        public void setPreviousVersion(Position previousVersion)
        {
            _priviousVersion = previousVersion;
        }
    }

    private Position _currentPosition;

    public TempParagraphPositions()
    {
    }

    /**
     * The new node becomes the cursor's successor in place of any node that was there, so that
     * forward branch can no longer be reached by getNextPosition.
     */
    public synchronized void addPosition(Long pos)
    {
        Position currentPosition = getCurrentPositionInternal();

        Position position = new Position(pos);
        if (currentPosition != null)
        {
            currentPosition.setNextVersion(position);
            position.setPreviousVersion(currentPosition);
        }

        setCurrentPositionInternal(position);
    }

    public synchronized Long getCurrentPosition()
    {
        Position currentPosition = getCurrentPositionInternal();

        Long position = null;
        if (currentPosition != null)
        {
            position = currentPosition.getPosition();
        }

        return position;
    }

    /**
     * At the last node, or when there are no positions, returns null and leaves the cursor in
     * place.
     */
    public synchronized Long getNextPosition()
    {
        Long position = null;
        Position currentPostition = getCurrentPositionInternal();
        if (currentPostition != null)
        {
            Position nextPosition = currentPostition.getNextPosition();
            if (nextPosition != null)
            {
                position = nextPosition.getPosition();
                setCurrentPositionInternal(nextPosition);
            }
        }

        return position;
    }

    /**
     * At the first node, inserts a node holding -1 before it, moves the cursor there and returns
     * -1. Because the test requires a value of at least 0, a further call from that -1 node
     * returns null, while getNextPosition goes back to the first real position. With no positions
     * it returns null.
     */
    public synchronized Long getPreviousPosition()
    {
        Long position = null;
        Position currentPostition = getCurrentPositionInternal();
        if (currentPostition != null && currentPostition.getPosition() >= 0)
        {
            Position previousPosition = currentPostition.getPreviousVersion();
            if (previousPosition != null)
            {
                position = previousPosition.getPosition();
                setCurrentPositionInternal(previousPosition);
            }
            else
            {
                position = -1L;
                Position documentPosition = new Position(position);

                currentPostition.setPreviousVersion(documentPosition);
                documentPosition.setNextVersion(currentPostition);
                setCurrentPositionInternal(documentPosition);
            }
        }

        return position;
    }

    private Position getCurrentPositionInternal()
    {
        return _currentPosition;
    }

    private void setCurrentPositionInternal(Position currentPosition)
    {
        this._currentPosition = currentPosition;
    }
}
