/*
 * Splits one merged XLIFF segment at its first merged-paragraph placeable and holds the two halves
 * until the next paragraph takes them. splitSegment builds a new SplitContent, puts the head in
 * the previous part and the tail in the next part for both source and target, then sets the
 * initialized flag. reset clears only that flag, so getSplitContent still returns the last split.
 * Tags opened in the head and closed in the tail are balanced by copying the closing tag onto the
 * head and the opening tag onto the tail.
 */
package org.brarimex.foundation3.xliff.splitmerge;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.MergedParagraphPlaceable;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.XliffPlaceableUtils;

class UnmergeHelper
{
    /**
     * Tail for the following paragraph: alternating whitespace and source lists plus one target
     * per source; callers append to these lists directly.
     */
    class NextParagraphPart
    {
        private List<List<TextHolder>> _sources = new ArrayList<List<TextHolder>>();
        private List<List<TextHolder>> _targets = new ArrayList<List<TextHolder>>();

        public NextParagraphPart()
        {
        }

        List<List<TextHolder>> getSources()
        {
            return _sources;
        }

        List<List<TextHolder>> getTargets()
        {
            return _targets;
        }
    }

    /**
     * Head that stays in the split paragraph as its last segment.
     */
    class PreviousParagraphPart
    {
        private List<TextHolder> _source = new ArrayList<TextHolder>();
        private List<TextHolder> _target = new ArrayList<TextHolder>();

        public PreviousParagraphPart()
        {
        }

        List<TextHolder> getSource()
        {
            return _source;
        }

        List<TextHolder> getTarget()
        {
            return _target;
        }
    }

    class SplitContent
    {
        private NextParagraphPart _nextParagraphPart;
        private PreviousParagraphPart _previousParagraphPart;
        /**
         * Set only when the split segment has a target; each SplitContent starts as false.
         */
        private boolean _translated;

        public SplitContent()
        {
            _previousParagraphPart = new PreviousParagraphPart();
            _nextParagraphPart = new NextParagraphPart();
        }

        NextParagraphPart getNextParagraphPart()
        {
            return _nextParagraphPart;
        }

        PreviousParagraphPart getPreviousParagraphPart()
        {
            return _previousParagraphPart;
        }

        boolean isTranslated()
        {
            return _translated;
        }

        void setTranslated(boolean translated)
        {
            _translated = translated;
        }
    }

    private boolean _initialized = false;

    private SplitContent _splitContent;

    public UnmergeHelper()
    {
    }

    /**
     * Finds closing tags in the tail whose partner is not in the tail, looks up the matching
     * opening tag by RID in the whole paragraph content, then puts copies of the openings at the
     * front of the tail and copies of the closings at the end of the head. Because each opening is
     * inserted at index 0, their order reverses: openings a then b give a tail that starts b, a.
     */
    private void pairTags(List<TextHolder> paragraphContent, List<TextHolder> firstPart, List<TextHolder> secondPart)
    {
        List<TextHolder> isolatedClosingTags = Utils.findIsolatedClosingTags(secondPart);
        List<TextHolder> openingTags = Utils.findPairedOpenTags(paragraphContent, isolatedClosingTags);
        for (TextHolder textHolder : openingTags)
        {
            secondPart.add(0, XliffPlaceableUtils.copyTypedPlaceable((TypedPlaceable) textHolder));
        }
        for (TextHolder textHolder : isolatedClosingTags)
        {
            firstPart.add(XliffPlaceableUtils.copyTypedPlaceable((TypedPlaceable) textHolder));
        }
    }

    private void setInitialized(boolean initialized)
    {
        _initialized = initialized;
    }

    private void setSplitContent(SplitContent splitContent)
    {
        _splitContent = splitContent;
    }

    /**
     * Items before the first MergedParagraphPlaceable go to firstPart and items after it go to
     * secondPart. That placeable is dropped and any later ones stay in secondPart; when there is
     * none, secondPart stays empty.
     */
    private void split(List<TextHolder> mergedContent, List<TextHolder> firstPart, List<TextHolder> secondPart)
    {
        List<TextHolder> contentDestination = firstPart;
        boolean first = true;
        for (TextHolder textHolder : mergedContent)
        {
            if (textHolder instanceof MergedParagraphPlaceable && first)
            {
                contentDestination = secondPart;
                first = false;
            }
            else
            {
                contentDestination.add(textHolder);
            }
        }
    }

    private void splitContent(List<TextHolder> mergedContent, List<TextHolder> paragraphContent,
            List<TextHolder> firstPart, List<TextHolder> secondPart)
    {
        split(mergedContent, firstPart, secondPart);
        pairTags(paragraphContent, firstPart, secondPart);
    }

    private void splitSource(XliffSegment segment)
    {
        SplitContent splitContent = getSplitContent();
        List<List<TextHolder>> nextParagraphSources = splitContent.getNextParagraphPart().getSources();
        // Index 0 is an empty leading whitespace entry and index 1 receives the second half.
        nextParagraphSources.add(new ArrayList<TextHolder>());
        nextParagraphSources.add(new ArrayList<TextHolder>());

        List<TextHolder> mergedSourceContent = XliffUtils.getContentAsList(segment.getSource());
        // The trailing whitespace is appended before splitting, so it goes with the tail when a
        // marker is present and stays in the head otherwise.
        mergedSourceContent.addAll(XliffUtils.getContentAsList(segment.getAfterWhitespace()));
        splitContent(mergedSourceContent, XliffUtils.getParagraphSourceContentAsList(segment.getParagraph()),
            splitContent.getPreviousParagraphPart().getSource(), nextParagraphSources.get(1));
    }

    /**
     * An untranslated segment gives a null tail target. Otherwise the target, with the segment's
     * trailing whitespace appended, is split like the source, and its second half fills tail
     * target index 0 because targets have no whitespace entries.
     */
    private void splitTarget(XliffSegment segment)
    {
        SplitContent splitContent = getSplitContent();
        List<List<TextHolder>> nextParagraphTargets = splitContent.getNextParagraphPart().getTargets();
        if (segment.getTarget() == null)
        {
            nextParagraphTargets.add(null);
        }
        else
        {
            splitContent.setTranslated(true);
            nextParagraphTargets.add(new ArrayList<TextHolder>());
            List<TextHolder> mergedTargetContent = XliffUtils.getContentAsList(segment.getTarget());
            mergedTargetContent.addAll(XliffUtils.getContentAsList(segment.getAfterWhitespace()));
            splitContent(mergedTargetContent, XliffUtils.getParagraphTargetContentAsList(segment.getParagraph()),
                splitContent.getPreviousParagraphPart().getTarget(), nextParagraphTargets.get(0));
        }
    }

    protected SplitContent getSplitContent()
    {
        return _splitContent;
    }

    protected boolean isInitialized()
    {
        return _initialized;
    }

    /**
     * Must run before getSplitContent is read; the source is split before the target, and the flag
     * is set last.
     */
    protected void splitSegment(XliffSegment segment)
    {
        setSplitContent(new SplitContent());
        splitSource(segment);
        splitTarget(segment);
        setInitialized(true);
    }

    void reset()
    {
        _initialized = false;
    }
}
