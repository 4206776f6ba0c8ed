/*
 * Pairs a SegmentPosition with an optional SegmentInfo; SegmentOrderPositionMap reads the hidden
 * flag from the info when present, and otherwise from the position.
 */
package org.brarimex.foundation3.xliff.model;

public class TempSegmentPosition
{
    private SegmentPosition _segmentPosition;
    private SegmentInfo _segmentInfo;

    public TempSegmentPosition(SegmentPosition segmentPosition, SegmentInfo segmentInfo)
    {
        _segmentPosition = segmentPosition;
        _segmentInfo = segmentInfo;
    }

    protected SegmentInfo getSegmentInfo()
    {
        return _segmentInfo;
    }

    protected SegmentPosition getSegmentPosition()
    {
        return _segmentPosition;
    }
}
