/*
 * Tests WhitespaceFixer on a single paragraph when one side of the language pair is Japanese.
 * After a Japanese source, a space is added behind each English target segment except the last.
 * After a Japanese target, trailing spaces and the after-whitespace element are removed.
 */
package org.brarimex.foundation3.xliff.whitespacefixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WhitespaceFixerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void insertsSpaceAfterFarEastSourceForWesternTarget() throws Exception {
        // Segment 1 gets a single space after it so the English sentences don't run together.
        // Segment 2 is the last in the paragraph and gets nothing.
        XliffParagraph paragraph = open("ja-JP", "en-US", TestTxlf.unit("1", "これはペンです。", "This is a pen.")
                + TestTxlf.unit("2", "はい。", "Yes."));
        WhitespaceFixer.fixWhitespace(paragraph);
        XliffParagraph.XliffSegmentIterator segments = paragraph.getSegmentsIterator();
        assertEquals(" ", segments.next().getAfterWhitespace().getTextWithWhite());
        assertNull(segments.next().getAfterWhitespace());
    }

    @Test
    public void stripsSpaceAfterFarEastTarget() throws Exception {
        // Unit 1 is written by hand so it can carry a trailing space in both source and target and
        // a gs4tr:ws element with pos="after".
        XliffParagraph paragraph = open("en-US", "ja-JP", "<trans-unit id=\"1\"><source>This is a pen. </source>"
                + "<target>これはペンです。 </target><gs4tr:ws pos=\"after\"> </gs4tr:ws></trans-unit>"
                + TestTxlf.unit("2", "Yes.", "はい。"));
        WhitespaceFixer.fixWhitespace(paragraph);
        XliffSegment segment = paragraph.getFirstSegment();
        // Both the space at the end of the Japanese target and the separate whitespace after it
        // are gone.
        assertEquals("これはペンです。", segment.getTarget().getTextWithWhite());
        assertNull(segment.getAfterWhitespace());
    }

    /**
     * Writes a file with a single paragraph p1 holding the given units and returns that paragraph
     * from a freshly parsed document.
     */
    private XliffParagraph open(String sourceLanguage, String targetLanguage, String units) throws Exception {
        File file = TestTxlf.write(folder, sourceLanguage, targetLanguage, TestTxlf.paragraph("p1", "", units));
        return new XliffDocument(file).getParagraphById("p1");
    }
}
