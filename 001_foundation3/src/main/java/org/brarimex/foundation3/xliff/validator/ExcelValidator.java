/*
 * Walks every paragraph of a document and collects errors. For each target segment of a sheet name
 * that contains a forbidden character, it records a FORBIDDEN_CHARS error with that segment's id.
 * For each checked paragraph whose joined target text is too long, it records one MAX_LENGTH error
 * with the ids of all its segments. Segment ids are one-based positions counted across the whole
 * document, held in a counter that moves forward after every paragraph, checked or not. Errors
 * collect across visit calls and the counter is never reset, so an instance serves one document.
 */
package org.brarimex.foundation3.xliff.validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.xliff.XliffConstants;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.validator.TranslatableError.TranslatableErrorType;

/**
 * Checks paragraphs that are sheet names or carry a non-default maxlen, reporting forbidden
 * characters per sheet-name segment and over-long text per paragraph.
 */
public class ExcelValidator implements Validator
{
    /**
     * Any one of these seven characters in a sheet-name segment is an error.
     */
    private static final String FORBIDDEN_CHARS = ":?*[]/\\";
    /**
     * Sheet names use this fixed limit in place of the paragraph's maxlen.
     */
    private static final int SHEETNAME_MAXIMUM_LENGTH = 31;

    private List<TranslatableError> _translatableErrors;

    /**
     * One-based id of the first segment of the paragraph being visited.
     */
    private int _segmentCount;

    public ExcelValidator()
    {
        _translatableErrors = new ArrayList<TranslatableError>();
        // Starting at 1 gives the first segment of the document id 1.
        _segmentCount = 1;
    }

    @Override
    public List<TranslatableError> getTranslatableErrors()
    {
        return _translatableErrors;
    }

    @Override
    public void visit( XliffDocument xliffDocument )
    {
        Iterator<XliffParagraph> showParagraphs = xliffDocument.getParagraphIterator().iterator();
        while ( showParagraphs.hasNext() )
        {
            XliffParagraph xliffParagraph = showParagraphs.next();

            int maxlen = xliffParagraph.getMaxlen();
            String extype = xliffParagraph.getExtype();

            // A paragraph that meets neither condition is skipped, but the counter below still
            // moves past its segments.
            if ( "sheetname".equals( extype ) || maxlen != XliffConstants.DEFAULT_MAXLEN )
            {
                Iterator<XliffSegment> showSegments = xliffParagraph.getSegmentsIterator().iterator();

                StringBuilder xliffSourceBuilder = new StringBuilder();
                int index = 0;

                while ( showSegments.hasNext() )
                {
                    XliffSegment xliffSegment = showSegments.next();
                    XliffTarget xliffTarget = xliffSegment.getTarget();
                    // Reads the target text with its whitespace, so both checks apply to the
                    // translation.
                    String xliffSourceSegment = xliffTarget.getTextWithWhite();

                    if ( "sheetname".equals( extype ) && StringUtils.containsAny( xliffSourceSegment, FORBIDDEN_CHARS ) )
                    {
                        // The segment id is the paragraph's start plus its position, e.g. start 5
                        // and the third segment (index 2) give 7.
                        getTranslatableErrors().add( new TranslatableError(
                                                                TranslatableErrorType.FORBIDDEN_CHARS,
                                                                getSegmentCount() + index ) );
                    }

                    xliffSourceBuilder.append( xliffSourceSegment );
                    index++;
                }

                // The limit applies to the joined text of all segments, so two 20-character
                // segments of a sheet name give 40 and fail; the error lists every id of the paragraph.
                if ( xliffSourceBuilder.length() > ( "sheetname".equals( extype ) ? SHEETNAME_MAXIMUM_LENGTH : maxlen ) )
                {
                    // The ids come from the paragraph's reported segment count, counted from the
                    // paragraph's start id.
                    getTranslatableErrors().add( new TranslatableError(
                                                            TranslatableErrorType.MAX_LENGTH,
                                                            getSegmentIds( xliffParagraph.getSegmentCount() ) ) );
                }

            }
            // Must run after the checks, because getSegmentCount and getSegmentIds read the start
            // id of the current paragraph.
            incrementSegmentCount( xliffParagraph.getSegmentCount() );
        }

    }

    private int getSegmentCount()
    {
        return _segmentCount;
    }

    /**
     * Lists ids from the current start up to start plus segments minus one, e.g. start 5 and 3
     * segments give 5, 6, 7; zero segments give an empty list.
     */
    private List<Integer> getSegmentIds( int segments )
    {
        List<Integer> ids = new LinkedList<Integer>();
        int segmentEndCount = getSegmentCount() + segments;
        for ( int temp = getSegmentCount(); temp < segmentEndCount; temp++ )
        {
            ids.add( temp );
        }
        return ids;
    }

    private void incrementSegmentCount( int newSegments )
    {
        _segmentCount += newSegments;
    }

}
