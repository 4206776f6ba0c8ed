package org.brarimex.foundation3.xliff.splitmerge;

import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;

/**
 * Class implements a splitted segments of text transfered as parameter
 * for send it as parameter into simplify function
 * 
 * 
 */
public class SimplifiedSegments {

    /**
     * The list is kept as passed, not copied, so changes made by a callback are seen by the
     * caller.
     */
    private List<List<TextHolder>> _segmentsAndWhitespaces;

    public SimplifiedSegments(List<List<TextHolder>> segmentsAndWhitespaces) {
        _segmentsAndWhitespaces = segmentsAndWhitespaces;
    }

    public List<List<TextHolder>> getSegmentsAndWhitespaces() {
        return _segmentsAndWhitespaces;
    }
}
