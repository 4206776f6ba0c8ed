/*
 * Describes one validation error: its type plus either a single segment id or a list of ids,
 * depending on which constructor built it.
 */
package org.brarimex.foundation3.xliff.validator;

import java.util.List;

public class TranslatableError
{
    public enum TranslatableErrorType
    {
        FORBIDDEN_CHARS, MAX_LENGTH, BOOLEAN, NUMERIC, DATE_TIME
    }

    private TranslatableErrorType _translatableErrorType;
    /**
     * Stays 0 when the error is built with the list constructor.
     */
    private int _segmentId;
    /**
     * Stays null when the error is built with the single-id constructor; ExcelValidator uses the
     * list form for MAX_LENGTH errors.
     */
    private List<Integer> _segmentIds;

    public TranslatableError( TranslatableErrorType translatableErrorType, int segmentId )
    {
        _translatableErrorType = translatableErrorType;
        _segmentId = segmentId;
    }

    public TranslatableError( TranslatableErrorType translatableErrorType, List<Integer> segmentIds )
    {
        _translatableErrorType = translatableErrorType;
        _segmentIds = segmentIds;
    }

    public int getSegmentId()
    {
        return _segmentId;
    }

    public List<Integer> getSegmentIds()
    {
        return _segmentIds;
    }

    public TranslatableErrorType getTranslatableErrorType()
    {
        return _translatableErrorType;
    }
}
