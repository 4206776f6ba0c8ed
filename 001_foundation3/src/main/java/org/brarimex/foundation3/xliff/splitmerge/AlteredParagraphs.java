package org.brarimex.foundation3.xliff.splitmerge;

import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * Holds up to two paragraphs changed by a split or merge and the added segment, if any. Any of the
 * three may be null.
 */
public class AlteredParagraphs {

    private final XliffSegment _addedSegment;
    private final XliffParagraph _firstParagraph;
    private final XliffParagraph _secondParagraph;

    public AlteredParagraphs(XliffParagraph firstParagraph, XliffParagraph secondParagraph, XliffSegment addedSegment) {
        _firstParagraph = firstParagraph;
        _secondParagraph = secondParagraph;
        _addedSegment = addedSegment;
    }

    /**
     * Get the added segment
     * 
     * @return The added segment or null if there were no segment added
     */
    public XliffSegment getAddedSegment() {
        return _addedSegment;
    }

    /**
     * get the first modified or created paragraph
     * 
     * @return XliffParagraph
     */
    public XliffParagraph getFirstParagraph() {
        return _firstParagraph;
    }

    /**
     * get the second modified or created paragraph
     * 
     * @return XliffParagraph
     */
    public XliffParagraph getSecondParagraph() {
        return _secondParagraph;
    }

    /**
     * update modified or created paragraph
     */
    public void update() {
        // Updates the first paragraph, then the second, skipping either one when it is null.
        XliffParagraph firstParagraph = getFirstParagraph();
        XliffParagraph secondParagraph = getSecondParagraph();

        if (firstParagraph != null) {
            firstParagraph.update();
        }
        if (secondParagraph != null) {
            secondParagraph.update();
        }
    }
}
