package org.brarimex.foundation3.xliff.splitmerge;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.mutable.MutableInt;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.XliffPlaceableUtils;

/**
 * Class implements a searching of paragraph and segments for merge across
 * paragraph
 * 
 */
public class MergeAcrossParagraphHelper {

    private static final char WHITESPACE_CHAR = ' ';

    /**
     * Index 0 holds the moved source content and index 1 its target content, which stays empty
     * when the segment has no target.
     */
    private List<List<TextHolder>> firstSegment = new ArrayList<>();

    // The current paragraph
    private XliffParagraph _paragraph;

    // The paragraph which contains a segment for a merge operation
    private XliffParagraph _paragraphForMerge;

    // Paragraph number for a merge operation
    private MutableInt _countMergedParagraph = new MutableInt(0);

    public MergeAcrossParagraphHelper(XliffParagraph xliffParagraph) {
        _paragraph = xliffParagraph;
    }

    /**
     * Return a paragraph for merge
     * 
     * @return the merged paragraph
     */
    public XliffParagraph getParagraphForMerge() {
        return _paragraphForMerge;
    }

    /**
     * Return a segment for merge
     * 
     * @return the segment used for the merge
     */
    public List<List<TextHolder>> getSegmentForMerge() {
        return getFirstSegment();
    }

    /**
     * initialize paragraph and first segment which will be used for merge
     * 
     * @throws SplitMergeException
     */
    public void initializeSegmentForMerge() throws SplitMergeException {
        // The paragraph must be found first, because initFirstSegment reads it and the counter
        // that this search advances.
        setParagraphForMerge(nextNonMergedParagraph(getParagraph(), getCountMergedParagraph()));
        initFirstSegment();
    }

    /**
     * Mark the paragraph as merged
     */
    public void markThisSegmentsParagraphAsMerged() {
        getParagraph().setMerged(true);
    }

    /**
     * add merge placeables to segment content
     * 
     * @param segment
     *            - segment which need to be updated with new placeable
     * @param paragraph
     *            - a paragraph from which the segment was taken
     * @param startPlaceableId
     *            - ID of placeble
     * @param countMergedParagraph
     *            - -index of paragraph for merge operation
     */
    private void addMergePlaceables(List<List<TextHolder>> segment, XliffParagraph paragraph, int startPlaceableId,
            int countMergedParagraph) {
        // At most one marker pair is added per call. For example, skipping two empty paragraphs
        // gives a count of 3, so a paragraph with 1 marker gets another one.
        if (PlaceableUtils.countParagraphMergePlaceables(paragraph) < countMergedParagraph) {
            TypedPlaceable mergedSourcePlaceable = PlaceableUtils.createMergedParagraphPlaceble(String
                    .valueOf(startPlaceableId));// Create merged paragraph placeable
            // A single space as equivalent text keeps the merged parts separated when the tag is
            // rendered as plain text.
            mergedSourcePlaceable.setEquivText(String.valueOf(WHITESPACE_CHAR));// set
                                                                                // the
                                                                                // whitespace
                                                                                // character
                                                                                // for
                                                                                // placeble
            segment.get(0).add(0, mergedSourcePlaceable);

            TypedPlaceable mergedTargetPlaceable = PlaceableUtils.createMergedParagraphPlaceble(String
                    .valueOf(startPlaceableId));// Create merged paragraph placeable
            mergedTargetPlaceable.setEquivText(String.valueOf(WHITESPACE_CHAR));// set
                                                                                // the
                                                                                // whitespace
                                                                                // character
                                                                                // for
                                                                                // placeble
            segment.get(1).add(0, mergedTargetPlaceable);
        }
    }

    /**
     * Make copy of placeables
     * 
     * @param segment
     *            - content as list of placeables
     * @param isolatedTags
     *            - The placeables for copy
     */
    private void copyIsolatedTags(List<TextHolder> segment, List<TextHolder> isolatedTags) {
        // Builds a new list so that each isolated tag is replaced by a copy at the same position.
        // Matching uses equals, and all other entries are kept unchanged.
        List<TextHolder> newSegment = new ArrayList<>();
        for (TextHolder textHolder : segment) {
            if ((textHolder instanceof TypedPlaceable) && isolatedTags.contains(((TypedPlaceable) textHolder))) {
                newSegment.add(XliffPlaceableUtils.copyTypedPlaceable((TypedPlaceable) textHolder));
            } else {
                newSegment.add(textHolder);
            }
        }
        segment.clear();
        segment.addAll(newSegment);
    }

    /**
     * get copy of placeables
     * 
     * @param placeables
     *            - a list of placeables for copy
     * @return a list of placeebles
     */
    private List<TextHolder> copyPlaceables(List<TextHolder> placeables) {
        List<TextHolder> copyPlaceables = new ArrayList<>(placeables.size());
        for (TextHolder textHolder : placeables) {
            // Every entry is cast to TypedPlaceable, so plain text in the list raises
            // ClassCastException.
            copyPlaceables.add(XliffPlaceableUtils.copyTypedPlaceable((TypedPlaceable) textHolder));
        }
        return copyPlaceables;
    }

    /**
     * Search a closing tags by a opening tag
     * 
     * @param segment
     *            - a segment where is find a closing tags
     * @param openingTags
     *            - the opening tags for search his closing tags
     * @return the list of closing tags
     */
    private List<TextHolder> findIsolatedCloseTags(List<TextHolder> segment, List<TextHolder> openingTags) {
        List<TextHolder> closingTags = new ArrayList<>();
        // For each opening tag, only the first closing tag with the same reference id is taken. An
        // opening tag without a match adds nothing.
        for (TextHolder textHolder : openingTags) {
            TypedPlaceable openingPlaceable = (TypedPlaceable) textHolder;
            for (TextHolder textHolderOpening : segment) {
                if (textHolderOpening instanceof TypedPlaceable) {
                    TypedPlaceable placeable = (TypedPlaceable) textHolderOpening;
                    if (placeable.isClosingTag() && openingPlaceable.getReferenceId().equals(placeable.getReferenceId())) {
                        closingTags.add(placeable);
                        break;
                    }
                }
            }
        }
        return closingTags;
    }

    /**
     * Find opening isolated tags for set
     * 
     * @param content
     *            - placeables
     * @return opening isolated tags
     */
    private List<TextHolder> findIsolatedOpenTags(List<TextHolder> content) {
        List<TextHolder> isolatedOpenTags = new ArrayList<>();
        for (TextHolder textHolder : content) {
            if ((textHolder instanceof TypedPlaceable)) {
                TypedPlaceable placeable = (TypedPlaceable) textHolder;
                // An opening tag counts as isolated when it has a reference id that no other
                // placeable in the content shares.
                if (placeable.isOpeningTag() && SegmentationUtils.isTagIsolatedInSegment(content, placeable)) {
                    isolatedOpenTags.add(placeable);
                }
            }
        }
        return isolatedOpenTags;
    }

    /**
     * Return the number of merged paragraphs
     * 
     * @return the number of merged paragraphs
     */
    private MutableInt getCountMergedParagraph() {
        return _countMergedParagraph;
    }

    /**
     * Return the first segment
     * 
     * @return the first segment as list
     */
    private List<List<TextHolder>> getFirstSegment() {
        return firstSegment;
    }

    /**
     * Return next paragraph for current paragraph or null if next paragraph
     * doesn't exist
     * 
     * @param paragraph
     *            - current paragraph from which we take the next paragraph
     * @return next paragraph or null
     */
    private XliffParagraph getNextParagraph(XliffParagraph paragraph) {
        XliffParagraph result = null;
        XliffDocument document = paragraph.getDocument();
        // Hidden segments are enabled for the lookup so that a paragraph made only of hidden
        // segments is not skipped. The pop restores the previous setting.
        document.pushUseHiddenSegments();

        XliffDocument.XliffParagraphIterator iterator = document.getParagraphIterator(paragraph.getId());
        if (iterator.hasNext()) {
            result = iterator.next();
        }
        document.popUseHiddenSegments();
        return result;
    }

    /**
     * Return a paragraph
     * 
     * @return the current paragraph
     */
    private XliffParagraph getParagraph() {
        return _paragraph;
    }

    /**
     * Initialize the first segment which will be use for merge operation
     * 
     * @throws SplitMergeException
     */
    private void initFirstSegment() throws SplitMergeException {
        XliffParagraph paragraphForMerge = getParagraphForMerge();
        XliffParagraph paragraph = getParagraph();

        final List<List<TextHolder>> firstSegmentContent = getFirstSegment();

        removeFirstSegmentFromParagraph(paragraphForMerge, firstSegmentContent);

        // New ids start one past the current paragraph's placeable count. For example, 4
        // placeables give a starting id of 5.
        int startPlaceableId = XliffUtils.countPlaceables(XliffUtils.getParagraphSourceContentAsList(paragraph)) + 1;

        addMergePlaceables(firstSegmentContent, paragraph, startPlaceableId, getCountMergedParagraph().intValue());

        // Source and target are renumbered separately from the same starting id, so their matching
        // placeables end up with equal ids.
        List<List<TextHolder>> segments = new ArrayList<>();
        segments.add(firstSegmentContent.get(0));

        PlaceableUtils.recalculatePlaceablesIDsAndRIDs(segments, startPlaceableId);
        segments = new ArrayList<>();
        segments.add(firstSegmentContent.get(1));
        PlaceableUtils.recalculatePlaceablesIDsAndRIDs(segments, startPlaceableId);
    }

    /**
     * Return next non empty paragraph
     * 
     * @param paragraph
     *            - the paragraph from which is need to obtain the next non
     *            empty paragraph
     * @param countParagraph
     *            - MutatableInt- the number of merged paragraphs
     * @return the next non empty paragraph
     * @throws SplitMergeException
     */
    private XliffParagraph nextNonMergedParagraph(XliffParagraph paragraph, MutableInt countParagraph)
            throws SplitMergeException {
        XliffParagraph nextParagraph = paragraph;

        // Empty paragraphs are skipped but still counted. Running out of paragraphs raises
        // SplitMergeException.
        do {
            nextParagraph = getNextParagraph(nextParagraph);
            if (nextParagraph == null) {
                throw new SplitMergeException(Messages.getString("MergeAcrossParagraphHelper.0"));
            }
            countParagraph.increment();
        } while (nextParagraph.isEmpty());

        return nextParagraph;
    }

    /**
     * Remove the first segment from paragraph
     * 
     * @param paragraph
     *            - The paragraph from which is need to remove the first segment
     * @param firstSegment
     *            - target objects for the merge to store the first segment
     */
    private void removeFirstSegmentFromParagraph(XliffParagraph paragraph, List<List<TextHolder>> firstSegment)
            throws SplitMergeException {
        XliffSegment segment = paragraph.getFirstSegment();

        // A hidden first segment is rejected unless the document is currently using hidden
        // segments.
        if (segment.isHidden() && !paragraph.getDocument().useHiddenSegments()) {
            throw new UnsupportedOperationException(Messages.getString("MergeAcrossParagraphHelper.1"));
        }

        List<TextHolder> content = new ArrayList<>();

        separateSourceContent(paragraph, segment, content);
        firstSegment.add(content);

        content = new ArrayList<>();
        // An empty target list is still added, so index 1 always exists for addMergePlaceables and
        // initFirstSegment.
        if (segment.getTarget() != null) {
            separateTargetContent(segment, content);
        }
        firstSegment.add(content);
    }

    /**
     * Separate the source content from a segment
     * 
     * @param paragraph
     *            - a paragraph to which the segment belonging
     * @param xliffSegment
     *            - a segment from which is needed to take source and whitespace
     *            contents
     * @param content
     *            - as an array
     */
    private void separateSourceContent(XliffParagraph paragraph, XliffSegment xliffSegment, List<TextHolder> content) {
        // The source is built in this order: leading whitespace, source text, then the trailing
        // whitespace without its opening tags.
        content.addAll(XliffUtils.getContentAsList(xliffSegment.getBeforeWhitespace()));
        content.addAll(XliffUtils.getContentAsList(xliffSegment.getSource()));

        List<TextHolder> afterWS = XliffUtils.getContentAsList(xliffSegment.getAfterWhitespace());
        List<TextHolder> nonOpeningTags = new ArrayList<>();
        List<TextHolder> openAfterWSTags = new ArrayList<>();
        PlaceableUtils.separateOpeningNonOpeningTags(afterWS, openAfterWSTags, nonOpeningTags);
        content.addAll(nonOpeningTags);

        List<TextHolder> openingIsolatedTags = new ArrayList<>();
        openingIsolatedTags.addAll(findIsolatedOpenTags(content));

        // Isolated opening tags become copies, and copies of their closing tags from the whole
        // paragraph source are appended, so the moved content carries complete tag pairs.
        copyIsolatedTags(content, openingIsolatedTags);

        content.addAll(copyPlaceables(findIsolatedCloseTags(
                XliffUtils.getParagraphSourceContentAsList(paragraph), openingIsolatedTags)));
    }

    /**
     * Separate the target content from a segment
     * 
     * @param xliffSegment
     *            - a segment from which is needed to take target content
     * @param content
     *            - as an array
     */
    private void separateTargetContent(XliffSegment xliffSegment, List<TextHolder> content) {
        content.addAll(XliffUtils.getContentAsList(xliffSegment.getTarget()));
    }

    private void setParagraphForMerge(XliffParagraph nextNonMergedParagraph) {
        _paragraphForMerge = nextNonMergedParagraph;
    }
}
