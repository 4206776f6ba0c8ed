/*
 * Tests how PhantomTagConverter turns a tag pair that spans segments into fake tags and back,
 * using small TXLF files written to a temporary folder. One test breaks, restores and writes out a
 * split bold pair. The other test renumbers a phantom id when the next segment is empty.
 */
package org.brarimex.foundation3.xliff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhantomTagConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void breaksAndRestoresIsolatedTags() throws Exception {
        // Segment 1 holds an isolated opening bold tag and segment 2 its closing tag, paired only
        // by rid 1.
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "",
                TestTxlf.unit("1", "a <it id=\"1\" pos=\"open\" ctype=\"bold\" rid=\"1\">&lt;b&gt;</it>b", null)
                        + TestTxlf.unit("2", "c<it id=\"2\" pos=\"close\" rid=\"1\">&lt;/b&gt;</it> d", null)));
        XliffParagraph paragraph = new XliffDocument(file).getParagraphById("p1");
        PhantomTagConverter converter = new PhantomTagConverter();
        // After breaking, segment 1 is expected to end with a fake closing tag and segment 2 to
        // start with a fake opening tag. These fake tags are numbered with negative indexes
        // counted down in the order they are added: -1, then -2.
        converter.breakIsolated(paragraph);

        List<TypedPlaceable> first = paragraph.getSegmentById("1").getSource().getTypedPlaceablesList();
        assertEquals(2, first.size());
        assertTrue(first.get(1).isFake() && first.get(1).isClosingTag());
        assertEquals("-1", first.get(1).getIndex());
        List<TypedPlaceable> second = paragraph.getSegmentById("2").getSource().getTypedPlaceablesList();
        assertTrue(second.get(0).isFake() && second.get(0).isOpeningTag());
        assertEquals("-2", second.get(0).getIndex());

        // Unbreaking must remove both fakes, leaving one real isolated tag per segment and the
        // text "a b" unchanged.
        converter.unbreakIsolated(paragraph);
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            List<TypedPlaceable> tags = segment.getSource().getTypedPlaceablesList();
            assertEquals(1, tags.size());
            assertTrue(tags.get(0).isIsolated());
            assertFalse(tags.get(0).isFake());
        }
        assertEquals("a b", paragraph.getSegmentById("1").getSource().extractTextOnly());

        // The test expects main to write test-fake.txlf into the working directory with the fake
        // markers kept; the finally block deletes it even when the check fails.
        File fake = new File("test-fake.txlf");
        try {
            PhantomTagConverter.main(new String[] { file.getPath() });
            assertTrue(XliffLockerTest.read(fake).contains("gs4tr:fake=\"true\""));
        } finally {
            fake.delete();
        }
    }

    @Test
    public void renumbersPhantomIdsWhenSplittingBeforeAnEmptySegment() throws Exception {
        // Segment 1 ends with a standalone tab tag that already has the phantom index -5, and
        // segment 2 is empty.
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "",
                TestTxlf.unit("1", "a<x id=\"-5\" ctype=\"x-tab\"/>", null) + TestTxlf.unit("2", "", null)));
        XliffParagraph paragraph = new XliffDocument(file).getParagraphById("p1");
        // With the flag set to true, fixBrokenPairs is expected to renumber the phantom tag from
        // -5 to -1.
        new PhantomTagConverter().fixBrokenPairs(paragraph.getSegmentById("1"), paragraph.getSegmentById("2"), true);
        assertEquals("-1", paragraph.getSegmentById("1").getSource().getTypedPlaceablesList().get(0).getIndex());
    }
}
