/*
 * Tests the round trip of joining the first segment of one paragraph onto the last segment of the
 * paragraph before it, and of splitting them apart again. The first test merges by hand with the
 * helper and SegmentationUtils, the same steps an editor takes. It then saves, reloads and runs
 * Unmerge on the reloaded document, and checks that texts, placeable IDs and targets are back in
 * their paragraphs. The other two tests cover a merge that has no usable next paragraph and the
 * renumbering of placeable IDs and RIDs across several content lists.
 */
package org.brarimex.foundation3.xliff.splitmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.StylePlaceableType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffTag;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeUnmergeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mergesAcrossParagraphsAndUnmergesBack() throws Exception {
        // p1 and p2 each open with a bold bpt/ept pair numbered 1 and 2 with rid 1, so the merged
        // segment holds two pairs with the same numbers. p2 also has a second, translated unit
        // that must keep its target through the round trip.
        File file = TestTxlf.write(folder, "en-US", "de-DE",
                TestTxlf.paragraph("p1", "", TestTxlf.unit("1", "Hello <bpt id=\"1\" ctype=\"bold\" rid=\"1\">&lt;b&gt;</bpt>"
                        + "world<ept id=\"2\" rid=\"1\">&lt;/b&gt;</ept>.", null))
                + TestTxlf.paragraph("p2", "", TestTxlf.unit("2", "Second <bpt id=\"1\" ctype=\"bold\" rid=\"1\">&lt;b&gt;</bpt>"
                        + "part<ept id=\"2\" rid=\"1\">&lt;/b&gt;</ept>.", null) + TestTxlf.unit("3", "Third.", "Dritte.")));
        XliffDocument document = new XliffDocument(file);
        XliffParagraph first = document.getParagraphById("p1");

        // Merge the first segment of p2 into the segment of p1, as an editor does with the helper.
        MergeAcrossParagraphHelper helper = new MergeAcrossParagraphHelper(first);
        helper.initializeSegmentForMerge();
        // The helper picks the paragraph after p1 as the merge partner, so this must be p2.
        XliffParagraph second = helper.getParagraphForMerge();
        assertEquals("p2", second.getId());
        // The merged content is p1's own source content followed by the content of p2's first
        // segment, in that order.
        List<TextHolder> merged = XliffUtils.getContentAsList(first.getFirstSegment().getSource());
        merged.addAll(helper.getSegmentForMerge().get(0));
        // The list passed to setParagraphSegments starts with an empty list and ends with the
        // merged content. The assertions below read the merged text from p1's first segment.
        SegmentationUtils.setParagraphSegments(first, Arrays.asList(new ArrayList<TextHolder>(), merged));
        ((Element) second.getXmlElement().elements(XliffTag.SEGMENT.tag()).get(0)).detach();
        // Marking the segment as merged is what the isMergedAcrossParagraph check below, and
        // Unmerge after the reload, depend on.
        helper.markThisSegmentsParagraphAsMerged();
        assertEquals("Hello world. Second part.", first.getFirstSegment().getSource().getTextWithWhite());
        assertTrue(first.getFirstSegment().isMergedAcrossParagraph());
        // Saving and re-opening makes Unmerge work only from what was written to the file.
        document.save();

        document = new XliffDocument(file);
        Unmerge unmerge = new Unmerge();
        unmerge.unmergeXliffDocument(document);
        // Unmerge has to report a change for both paragraphs, the one it shrank and the one it
        // refilled.
        assertTrue(unmerge.isUpdated("p1") && unmerge.isUpdated("p2"));
        first = document.getParagraphById("p1");
        assertFalse(first.isMerged());
        // extractTextOnly drops the placeables, so only "Hello world." is left of p1.
        assertEquals("Hello world.", first.getFirstSegment().getSource().extractTextOnly());
        List<String> texts = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        List<String> targets = new ArrayList<String>();
        for (XliffSegment segment : document.getParagraphById("p2").getSegmentsIterator()) {
            texts.add(segment.getSource().extractTextOnly());
            targets.add(segment.getTarget() == null ? null : segment.getTarget().extractTextOnly());
            for (TextHolder holder : XliffUtils.getContentAsList(segment.getSource())) {
                if (holder instanceof TypedPlaceable) {
                    // Only typed placeables add IDs. Since the one in "Third." has none, the list
                    // shows the numbering that Unmerge gave the pair moved back into p2.
                    ids.add(((TypedPlaceable) holder).getIndex());
                }
            }
        }
        assertEquals(Arrays.asList("Second part.", "Third."), texts);
        // The pair in p2 is numbered 1 and 2 again, the same as before the merge.
        assertEquals(Arrays.asList("1", "2"), ids);
        // The untranslated segment takes no target from the translated one that stood in its place.
        assertEquals(Arrays.asList(null, "Dritte."), targets);
    }

    @Test(expected = SplitMergeException.class)
    public void mergeOfTheLastParagraphFails() throws Exception {
        // p2 exists here, but its single unit has an empty source.
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "", TestTxlf.unit("1", "A", null))
                + TestTxlf.paragraph("p2", "", TestTxlf.unit("2", "", null)));
        // Calling initializeSegmentForMerge must throw SplitMergeException in this case.
        new MergeAcrossParagraphHelper(new XliffDocument(file).getParagraphById("p1")).initializeSegmentForMerge();
    }

    @Test
    public void renumbersPlaceablesKeepingPairsAcrossLists() {
        // Three tags carry rid 7, the STANDALONE tag has none, and all five start with index 1.
        // This shows that the old IDs play no part in the result.
        TypedPlaceable[] tags = { tag(PlaceableClosingType.OPEN, "7"), tag(PlaceableClosingType.CLOSE, "7"),
                tag(PlaceableClosingType.OPEN, "7"), tag(PlaceableClosingType.STANDALONE, null),
                tag(PlaceableClosingType.CLOSE, "7") };
        // Numbering starts at 5. Indexes count only placeables, go on across lists and skip the
        // text holder and the null list. Each OPEN takes the next free RID, and a CLOSE takes the
        // RID of the pair it ends. Tags 0 and 1 become 5/5 and 6/5. Tag 2 opens a new pair, 7/6,
        // which is closed in the third list by tag 4 as 9/6. The standalone tag 3 becomes 8 and
        // keeps a null RID.
        PlaceableUtils.recalculatePlaceablesIDsAndRIDs(Arrays.asList(
                Arrays.<TextHolder> asList(tags[0], new TextHolder("x"), tags[1], tags[2]), null,
                Arrays.<TextHolder> asList(tags[3], tags[4])), 5);
        List<String> ids = new ArrayList<String>();
        for (TypedPlaceable tag : tags) {
            ids.add(tag.getIndex() + "/" + tag.getReferenceId());
        }
        assertEquals(Arrays.asList("5/5", "6/5", "7/6", "8/null", "9/6"), ids);
    }

    private static TypedPlaceable tag(PlaceableClosingType closingType, String rid) {
        // Every tag starts as bold with index 1, and only its closing type and RID differ.
        TypedPlaceable tag = StylePlaceableType.BOLD.createPlaceable(closingType, "1");
        tag.setReferenceId(rid);
        return tag;
    }
}
