/*
 * Tests DifferencesCalculator on plain strings and on a segment's revision history. A Range is an
 * offset plus a length into the old or new text.
 */
package org.brarimex.foundation3.xliff.differences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DifferencesCalculatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void comparesTexts() {
        // Both calculators must report the inserted X as Range(2, 1) in the new text: it starts at
        // offset 2 and is 1 character long, with nothing removed from the old text.
        for (DifferencesEvaluation evaluation : new DifferencesEvaluation[] {
                DifferencesCalculator.calculateDifferences("abc", "abXc"),
                DifferencesCalculator.calculateDifferences2("abc", "abXc") }) {
            assertTrue(evaluation.getOldTextRanges().isEmpty());
            assertEquals(Arrays.asList(new Range(2, 1)), evaluation.getNewTextRanges());
        }
        // Dropping " two" from "one two" is a removal at offset 3 of length 4, so only the old
        // text has a range.
        DifferencesEvaluation deletion = DifferencesCalculator.calculateDifferences2("one two", "one");
        assertEquals(Arrays.asList(new Range(3, 4)), deletion.getOldTextRanges());
        assertTrue(deletion.getNewTextRanges().isEmpty());
    }

    @Test
    public void comparesEachRevisionWithTheNextOlderOne() throws Exception {
        // The revisions are listed newest first. Target revisions and source-only revisions
        // alternate, with timestamps falling.
        String unit = "<trans-unit id=\"1\"><source>abc</source><target>abXYc</target>"
                + revision("previous-version", "20200103T000000Z", "<source>abc</source><target>abXc</target>")
                + revision("x-previous-source-version", "20200102T000000Z", "<source>ab</source>")
                + revision("previous-version", "20200101T000000Z", "<source>abc</source><target>abc</target>")
                + revision("x-previous-source-version", "20191231T000000Z", "<source>a</source>") + "</trans-unit>";
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "", unit));
        List<DifferencesEvaluation> evaluations = DifferencesCalculator.calculateDifferences(
                new XliffDocument(file).getParagraphById("p1").getFirstSegment());
        // There is one evaluation per revision, in listed order, and each is compared with the
        // next older revision of the same kind. abXc against abc gives Range(2, 1), and ab against
        // a gives Range(1, 1). The oldest target and the oldest source have nothing older to
        // compare with, so they yield null.
        assertEquals(4, evaluations.size());
        assertEquals(Arrays.asList(new Range(2, 1)), evaluations.get(0).getNewTextRanges());
        assertEquals(Arrays.asList(new Range(1, 1)), evaluations.get(1).getNewTextRanges());
        assertNull(evaluations.get(2));
        assertNull(evaluations.get(3));
    }

    /**
     * Builds an alt-trans of the given type, whose gs4tr:timestamp has no date or time separators.
     */
    private static String revision(String type, String timestamp, String content) {
        return "<alt-trans alttranstype=\"" + type + "\" gs4tr:timestamp=\"" + timestamp + "\">" + content + "</alt-trans>";
    }
}
