package org.brarimex.foundation3.solr.model.concordance;

/**
 * The ConcordanceMatchInfo class tracks offsets and bit mask for the full match info.
 *
 */
public class ConcordanceMatchInfo
{

    /**
     * Positions and offsets start at -1, meaning not yet set, so a -1 must be checked for before
     * the value is used as an index.
     */
    private int _end = -1;

    private int _endOffset = -1;

    /**
     * The mask starts at 0 with no bits set. setMask replaces the whole value rather than
     * combining bits.
     */
    private int _mask = 0;

    private int _start = -1;

    private int _startOffset = -1;

    /**
     * @return the end
     */
    public int getEnd()
    {
        return _end;
    }

    /**
     * @return the endOffset
     */
    public int getEndOffset()
    {
        return _endOffset;
    }

    /**
     * @return the mask
     */
    public int getMask()
    {
        return _mask;
    }

    /**
     * @return the start
     */
    public int getStart()
    {
        return _start;
    }

    /**
     * @return the startOffset
     */
    public int getStartOffset()
    {
        return _startOffset;
    }

    /**
     * @param end
     *            the end to set
     */
    public void setEnd(int end)
    {
        _end = end;
    }

    /**
     * @param endOffset
     *            the endOffset to set
     */
    public void setEndOffset(int endOffset)
    {
        _endOffset = endOffset;
    }

    /**
     * @param mask
     *            the mask to set
     */
    public void setMask(int mask)
    {
        _mask = mask;
    }

    /**
     * @param start
     *            the start to set
     */
    public void setStart(int start)
    {
        _start = start;
    }

    /**
     * @param startOffset
     *            the startOffset to set
     */
    public void setStartOffset(int startOffset)
    {
        _startOffset = startOffset;
    }

}
