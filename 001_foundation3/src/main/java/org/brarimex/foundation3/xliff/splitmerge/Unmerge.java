/*
 * Reverses cross-paragraph merges in an XLIFF document: a paragraph flagged as merged is cut at
 * the segment marked as merged across paragraphs, its head stays in place, and everything after
 * the split marker is carried into the following paragraph. One UnmergeHelper per document pass
 * links the two steps: unmergeParagraph fills the helper's SplitContent and leaves it initialized,
 * then the next paragraph in iteration order consumes that content and resets the flag. Content
 * moves as lists of TextHolder lists that alternate whitespace and source entries, with one target
 * entry per source entry. Each changed paragraph is recorded by ID for later lookup.
 */
package org.brarimex.foundation3.xliff.splitmerge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffWhitespace;

public class Unmerge
{
    /**
     * Created afresh by initUnmergeHelper at the start of each pass and null before the first
     * pass, so the private helpers that read it depend on unmergeXliffDocument having started.
     */
    private UnmergeHelper _unmergeHelper;
    /**
     * Paragraphs changed by any pass, keyed by paragraph ID; it is never cleared, so entries
     * accumulate across documents handled by the same instance, and a later put for an ID replaces
     * the earlier entry.
     */
    private Map<String, XliffParagraph> _updatedParagraphsMap = new HashMap<String, XliffParagraph>();

    public Unmerge()
    {
    }

    /**
     * Returns the stored paragraph object, or null when no pass has updated that ID.
     */
    public XliffParagraph getUpdatedParagraph(String paragraphId)
    {
        return getUpdatedParagraphsMap().get(paragraphId);
    }

    public boolean isUpdated(String paragraphId)
    {
        return getUpdatedParagraphsMap().containsKey(paragraphId);
    }

    /**
     * Walks the paragraphs once in document order. The order of the two checks matters: a pending
     * tail is prepended first, so when this paragraph is itself merged, the split that follows
     * sees the combined content and passes its own tail on. For example, with paragraphs A
     * (merged), B and C, A is split and its tail waits in the helper; on B the tail is prepended
     * and B is recorded; C is left alone.
     */
    public void unmergeXliffDocument(XliffDocument xliffDocument)
    {
        initUnmergeHelper();
        Map<String, XliffParagraph> updatedParagraphsMap = getUpdatedParagraphsMap();
        UnmergeHelper unmergeHelper = getUnmergeHelper();

        // Hidden segments are switched on for the walk; the caller's setting is saved here and
        // restored in the finally block even if unmerging throws.
        boolean useHiddenSegmentsCopy = xliffDocument.useHiddenSegments();
        xliffDocument.setUseHiddenSegments(true);
        try
        {
            for (Iterator<XliffParagraph> i = xliffDocument.getParagraphIterator().iterator(); i.hasNext();)
            {
                XliffParagraph paragraph = i.next();
                // True only after unmergeParagraph has split the previous paragraph and before
                // reset, so this branch consumes exactly the tail produced one step earlier.
                if (unmergeHelper.isInitialized())
                {
                    addContentFromBeforeParagraph(paragraph);
                    if (paragraph.hasMergedParagraphPlaceable())
                    {
                        // Paragraph will be a merged paragraph after unmerging next paragraph content into it
                        paragraph.setMerged(true);
                    }
                    updatedParagraphsMap.put(paragraph.getId(), paragraph);
                    // Clears the flag so the same tail is not prepended again to the paragraph
                    // after this one.
                    unmergeHelper.reset();
                }
                if (paragraph.isMerged())
                {
                    unmergeParagraph(paragraph);
                    // Paragraph was merged only because of its last segment. Now it is definitely not a merged paragraph
                    paragraph.setMerged(false);
                    updatedParagraphsMap.put(paragraph.getId(), paragraph);
                }
            }
        }
        finally
        {
            xliffDocument.setUseHiddenSegments(useHiddenSegmentsCopy);
        }
    }

    /**
     * An empty paragraph takes the tail as its whole content; a non-empty one gets the tail placed
     * in front of its own segments.
     */
    private void addContentFromBeforeParagraph(XliffParagraph paragraph)
    {
        if (paragraph.isEmpty())
        {
            addContentToEmptyParagraph(paragraph);
        }
        else
        {
            addContentToNonEmptyParagraph(paragraph);
        }
    }

    /**
     * Adds the tail's entries to the given lists; ArrayList.addAll copies references, so the inner
     * lists stay shared with the helper.
     */
    private void addContentFromPreviousParagraph(List<List<TextHolder>> segments, List<List<TextHolder>> targets)
    {
        UnmergeHelper.NextParagraphPart nextParagraphPart = getUnmergeHelper().getSplitContent().getNextParagraphPart();
        segments.addAll(nextParagraphPart.getSources());
        targets.addAll(nextParagraphPart.getTargets());
    }

    private void addContentToEmptyParagraph(XliffParagraph paragraph)
    {
        UnmergeHelper.NextParagraphPart nextParagraphPart = getUnmergeHelper().getSplitContent().getNextParagraphPart();
        replaceSegmentSources(paragraph, nextParagraphPart.getSources());
        replaceSegmentTargets(paragraph, nextParagraphPart.getTargets());
    }

    private void addContentToNonEmptyParagraph(XliffParagraph paragraph)
    {
        // Renumbers the tail's placeable IDs and RIDs, starting one past the number of placeables
        // already in this paragraph.
        recalculateIdRids(paragraph);

        // The tail's entries go first so the moved text comes before this paragraph's own
        // segments.
        List<List<TextHolder>> segments = new ArrayList<List<TextHolder>>();
        List<List<TextHolder>> targets = new ArrayList<List<TextHolder>>();

        addContentFromPreviousParagraph(segments, targets);

        XliffParagraph.XliffSegmentIterator segmentsIterator = paragraph.getSegmentsIterator();
        appendExistingParagraphContent(segments, targets, segmentsIterator);

        replaceParagraphContent(paragraph, segments, targets);
    }

    /**
     * Appends the paragraph's segments after the tail and keeps whitespace and source entries
     * alternating. The first segment's leading whitespace is merged into the last existing entry,
     * which is the tail's trailing whitespace, so no two whitespace entries sit side by side.
     * Later gaps combine the previous segment's trailing whitespace with the next segment's
     * leading whitespace in one entry. The segments list must not be empty; a tail from the helper
     * always has at least three entries.
     */
    private void appendExistingParagraphContent(List<List<TextHolder>> segments, List<List<TextHolder>> targets, 
        XliffParagraph.XliffSegmentIterator segmentIterator)
    {
        List<TextHolder> wsContent = new ArrayList<TextHolder>();

        boolean first = true;
        while (segmentIterator.hasNext())
        {
            XliffSegment segment = segmentIterator.next();

            copyWhitespace(wsContent, segment.getBeforeWhitespace());

            if (first)
            {
                segments.get(segments.size() - 1).addAll(wsContent);
                first = false;
            }
            else
            {
                segments.add(wsContent);
            }

            wsContent = new ArrayList<TextHolder>();
            segments.add(XliffUtils.getContentAsList(segment.getSource()));
            copyTarget(targets, segment);

            copyWhitespace(wsContent, segment.getAfterWhitespace());
        }

        // A closing whitespace entry is added only when the last segment had trailing whitespace,
        // so the list can end on a source entry.
        if (!wsContent.isEmpty())
        {
            segments.add(wsContent);
        }
    }

    /**
     * Adds one target entry per segment, using null for an untranslated segment so target
     * positions stay aligned with source entries.
     */
    private void copyTarget(List<List<TextHolder>> targets, XliffSegment segment)
    {
        if (segment.getTarget() != null)
        {
            targets.add(XliffUtils.getContentAsList(segment.getTarget()));
        }
        else
        {
            targets.add(null);
        }
    }

    /**
     * Used for both leading and trailing whitespace; a null value adds nothing.
     */
    private void copyWhitespace(List<TextHolder> wsContent, XliffWhitespace afterWhitespace)
    {
        if (afterWhitespace != null)
        {
            wsContent.addAll(XliffUtils.getContentAsList(afterWhitespace));
        }
    }

    /**
     * The pending list, extended with this segment's leading whitespace, becomes one entry owned
     * by segments, so callers must start a new list afterwards.
     */
    private void copyWhitespaceBefore(List<List<TextHolder>> segments, XliffSegment segment, 
        List<TextHolder> wsContent)
    {
        copyWhitespace(wsContent, segment.getBeforeWhitespace());
        segments.add(wsContent);
    }

    /**
     * Moves every segment after the split one into the helper's tail. The running whitespace list
     * starts empty, so the first gap holds only the next segment's leading whitespace. The final
     * whitespace entry is always appended, even when empty, so the tail ends on a whitespace
     * entry.
     */
    private void gatherNextParagraphContent(XliffParagraph.XliffSegmentIterator segmentIterator)
    {
        List<TextHolder> wsContent = new ArrayList<TextHolder>();
        UnmergeHelper.NextParagraphPart nextParagraphPart = getUnmergeHelper().getSplitContent().getNextParagraphPart();
        List<List<TextHolder>> nextParagraphSources = nextParagraphPart.getSources();
        List<List<TextHolder>> nextParagraphTargets = nextParagraphPart.getTargets();
        while (segmentIterator.hasNext())
        {
            XliffSegment segment = segmentIterator.next();
            copyWhitespaceBefore(nextParagraphSources, segment, wsContent);

            wsContent = new ArrayList<TextHolder>();
            nextParagraphSources.add(XliffUtils.getContentAsList(segment.getSource()));
            copyTarget(nextParagraphTargets, segment);
            copyWhitespace(wsContent, segment.getAfterWhitespace());
        }
        nextParagraphSources.add(wsContent);
    }

    /**
     * Collects the segments that stay in this paragraph. For the segment marked as merged across
     * paragraphs, only its leading whitespace is added before stopping, because its source is
     * split separately. Returns that segment, the last segment if none is marked, or null if there
     * are no segments. The iterator is left just past the returned segment for
     * gatherNextParagraphContent.
     */
    private XliffSegment gatherPreviousParagraphContent(List<List<TextHolder>> segments,
        List<List<TextHolder>> targets, XliffParagraph.XliffSegmentIterator segmentIterator)
    {
        XliffSegment segment = null;
        List<TextHolder> wsContent = new ArrayList<TextHolder>();

        while (segmentIterator.hasNext())
        {
            segment = segmentIterator.next();

            copyWhitespaceBefore(segments, segment, wsContent);

            wsContent = new ArrayList<TextHolder>();

            if (segment.isMergedAcrossParagraph())
            {
                break;
            }

            segments.add(XliffUtils.getContentAsList(segment.getSource()));
            copyTarget(targets, segment);

            copyWhitespace(wsContent, segment.getAfterWhitespace());
        }

        return segment;
    }

    private UnmergeHelper getUnmergeHelper()
    {
        return _unmergeHelper;
    }

    private Map<String, XliffParagraph> getUpdatedParagraphsMap()
    {
        return _updatedParagraphsMap;
    }

    private void initUnmergeHelper()
    {
        _unmergeHelper = new UnmergeHelper();
    }

    private void recalculateIdRids(XliffParagraph paragraph)
    {
        // For example, three placeables in the current source give a start value of 4; the outer
        // list below is new but holds the tail's own inner lists.
        int startId = XliffUtils.countPlaceables(XliffUtils.getParagraphSourceContentAsList(paragraph)) + 1;

        List<List<TextHolder>> segments = new ArrayList<List<TextHolder>>();
        segments.addAll(getUnmergeHelper().getSplitContent().getNextParagraphPart().getSources());

        PlaceableUtils.recalculatePlaceablesIDsAndRIDs(segments, startId);
    }

    private void replaceParagraphContent(XliffParagraph paragraph, List<List<TextHolder>> segments,
            List<List<TextHolder>> targets)
    {
        replaceSegmentSources(paragraph, segments);
        replaceSegmentTargets(paragraph, targets);
    }

    private void replaceSegmentSources(XliffParagraph paragraph, List<List<TextHolder>> segments)
    {
        // Placeable IDs and RIDs are renumbered over the whole list before it becomes the
        // paragraph's segments.
        PlaceableUtils.recalculatePlaceablesIDsAndRIDs(segments);
        SegmentationUtils.setParagraphSegments(paragraph, segments);
    }

    private void replaceSegmentTargets(XliffParagraph paragraph, List<List<TextHolder>> targets)
    {
        PlaceableUtils.recalculatePlaceablesIDsAndRIDs(targets);
        // An empty list leaves the paragraph's targets unchanged; a list that holds only nulls
        // still counts as non-empty.
        if (!targets.isEmpty())
        {
            SegmentationUtils.setParagraphTargets(paragraph, targets);
        }
    }

    /**
     * splitSegment must run after the head is gathered and before updatePreviousParagraphContent
     * and gatherNextParagraphContent, since it creates the SplitContent both of them read. The
     * shared iterator must not advance in between, or segments would be lost from the tail.
     */
    private void unmergeParagraph(XliffParagraph paragraph)
    {
        List<List<TextHolder>> segments = new ArrayList<List<TextHolder>>();
        List<List<TextHolder>> targets = new ArrayList<List<TextHolder>>();

        XliffParagraph.XliffSegmentIterator segmentsIterator = paragraph.getSegmentsIterator();
        XliffSegment mergedSegment = gatherPreviousParagraphContent(segments, targets, segmentsIterator);

        UnmergeHelper unmergeHelper = getUnmergeHelper();
        unmergeHelper.splitSegment(mergedSegment);

        updatePreviousParagraphContent(segments, targets);
        gatherNextParagraphContent(segmentsIterator);

        replaceParagraphContent(paragraph, segments, targets);
    }

    /**
     * The split's first part becomes the final source entry; its target is used only when the
     * split segment had a target, otherwise null keeps one target per source.
     */
    private void updatePreviousParagraphContent(List<List<TextHolder>> segments, List<List<TextHolder>> targets)
    {
        UnmergeHelper.SplitContent splitContent = getUnmergeHelper().getSplitContent();
        UnmergeHelper.PreviousParagraphPart previousParagraphPart = splitContent.getPreviousParagraphPart();
        segments.add(previousParagraphPart.getSource());
        if (splitContent.isTranslated())
        {
            targets.add(previousParagraphPart.getTarget());
        }
        else
        {
            targets.add(null);
        }
    }
}
