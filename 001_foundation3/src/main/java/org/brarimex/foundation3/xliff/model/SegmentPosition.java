/*
 * Holds the start offset, length, id and hidden flag of one segment, plus the paragraph it belongs
 * to. Equality and the hash code rest only on id, length and start, so two positions with the same
 * extent and id match whatever their hidden flag or paragraph. updatePositions changes start and
 * length after construction, and with them the hash code.
 */
package org.brarimex.foundation3.xliff.model;

import org.brarimex.foundation3.xliff.XliffUtils;

public class SegmentPosition
{
    private boolean _segmentHidden;
    private String _segmentId;
    private int _segmentLength;
    private long _segmentStart;

    private ParagraphIdentifier _paragraphIdentifier;

    public SegmentPosition(long segmentStart, int segmentLength, String segmentId, boolean segmentHidden)
    {
        this(segmentStart, segmentLength);
        this._segmentId = segmentId;
        this._segmentHidden = segmentHidden;
    }

    /**
     * The id is built from the raw bytes by XliffUtils.createIdString. This constructor and the
     * String-id one without a flag leave the segment not hidden.
     */
    public SegmentPosition(long segmentStart, int segmentLength, byte[] segmentId)
    {
        this(segmentStart, segmentLength);
        this._segmentId = XliffUtils.createIdString(segmentId);
    }

    public SegmentPosition(long segmentStart, int segmentLength, String segmentId)
    {
        this(segmentStart, segmentLength);
        this._segmentId = segmentId;
    }

    public boolean isSegmentHidden()
    {
        return _segmentHidden;
    }

    /**
     * Shared by the public constructors to set the extent before each one sets its id.
     */
    private SegmentPosition(long segmentStart, int segmentLength)
    {
        this._segmentStart = segmentStart;
        this._segmentLength = segmentLength;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        SegmentPosition other = (SegmentPosition) obj;
        if (_segmentId == null)
        {
            if (other._segmentId != null)
            {
                return false;
            }
        }
        else if (!_segmentId.equals(other._segmentId))
        {
            return false;
        }
        if (_segmentLength != other._segmentLength)
        {
            return false;
        }
        if (_segmentStart != other._segmentStart)
        {
            return false;
        }
        return true;
    }

    public ParagraphIdentifier getParagraphIdentifier()
    {
        return this._paragraphIdentifier;
    }

    public ParagraphPosition getParagraphPosition()
    {
        return null;
    }

    public String getSegmentId()
    {
        return _segmentId;
    }

    public int getSegmentLength()
    {
        return _segmentLength;
    }

    public long getSegmentStart()
    {
        return _segmentStart;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (_segmentId == null ? 0 : _segmentId.hashCode());
        result = prime * result + _segmentLength;
        // Folds the 64-bit start into an int by XOR of its upper and lower halves, the same way
        // Long.hashCode does.
        result = prime * result + (int) (_segmentStart ^ (_segmentStart >>> 32));
        return result;
    }

    public void setParagraphIdentifier(ParagraphIdentifier identifier)
    {
        this._paragraphIdentifier = identifier;
    }

    public void setParagraphPosition(ParagraphPosition value)
    {
    }

    /**
     * Changing start or length changes equals and hashCode, so a position moved while it sits in a
     * hash-based collection can no longer be found there.
     */
    public void updatePositions(long start, int length)
    {
        this._segmentStart = start;
        this._segmentLength = length;
    }
}
