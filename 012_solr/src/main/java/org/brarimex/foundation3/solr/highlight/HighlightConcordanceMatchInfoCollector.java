/*
 * Turns concordance scorer callbacks into tagged character ranges and merges them into a highlight
 * context. Each callback computes tag bits from the match masks. collectInternal then intersects
 * those bits with the configured filter. A range is kept only if it still carries a range kind
 * (PHRASE, WORD or PARTIAL) and at least one of EXACT or CASE. context() and tags() must both be
 * set before the scorer starts collecting.
 */
package org.brarimex.foundation3.solr.highlight;

import org.brarimex.foundation3.solr.concordance.BaseConcordanceMatchInfoCollector;
import org.brarimex.foundation3.solr.concordance.BaseConcordanceScorer;
import org.brarimex.foundation3.solr.concordance.WordNgramScorer;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceMatchInfo;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorContext;
import org.brarimex.foundation3.solr.model.highlight.MatchRange;
import org.brarimex.foundation3.solr.model.highlight.TagType;

class HighlightConcordanceMatchInfoCollector extends BaseConcordanceMatchInfoCollector {

    private static final int EXACT_OR_CASE_FILTER = TagType.newTags(TagType.EXACT, TagType.CASE);

    private static final int RANGE_TYPE_FILTER = TagType.newTags(TagType.PHRASE, TagType.WORD, TagType.PARTIAL);

    private MatchPostProcessorContext _context;

    private int _filterTags;

    /**
     * Example: with filter EXACT|WORD, tags EXACT|CASE|WORD reduce to EXACT|WORD and are merged;
     * with filter WORD alone the same tags reduce to WORD and are dropped.
     */
    void collectInternal(int start, int end, int tags) {
        tags &= _filterTags;
        if ((RANGE_TYPE_FILTER & tags) != 0 && (EXACT_OR_CASE_FILTER & tags) != 0) {
            MatchRange range = new MatchRange(start, end);
            _context.merge(range, tags);
        }
    }

    HighlightConcordanceMatchInfoCollector context(MatchPostProcessorContext context) {
        _context = context;
        return this;
    }

    /**
     * Emits one range covering the whole phrase, from the first sub-scorer's start offset to the
     * last one's end offset. It is tagged EXACT and PHRASE, plus CASE only when no bit of 0xf0 is
     * set in the ORed masks of all sub-scorers.
     */
    @Override
    protected void phrase(BaseConcordanceScorer scorer) {
        int tags;
        int start;
        int end;
        int mask = 0;
        WordNgramScorer[] subScorers = scorer.subScorers();
        start = subScorers[0].getInfo().getStartOffset();
        end = subScorers[subScorers.length - 1].getInfo().getEndOffset();
        for (int i = 0; i < subScorers.length; i++) {
            ConcordanceMatchInfo info = subScorers[i].getInfo();
            mask |= info.getMask();
        }
        tags = TagType.EXACT.enable(0);
        if ((0xf0 & mask) == 0) {
            tags = TagType.CASE.enable(tags);
        }
        tags = TagType.PHRASE.enable(tags);
        collectInternal(start, end, tags);
    }

    /**
     * Emits one range per match info of the first sub-scorer, each tagged EXACT. CASE is added
     * when bits 0xf0 of its mask are clear, then WORD when bits 3 are clear, or PARTIAL otherwise.
     */
    @Override
    protected void single(BaseConcordanceScorer scorer) {
        int mask;
        int tags;
        WordNgramScorer subScorer = scorer.subScorers()[0];
        for (int i = 0; i < subScorer.getInfoCount(); i++) {
            ConcordanceMatchInfo info = subScorer.getInfos()[i];
            mask = info.getMask();
            tags = TagType.EXACT.enable(0);
            if ((0xf0 & mask) == 0) {
                tags = TagType.CASE.enable(tags);
            }
            if ((3 & mask) == 0) {
                // PHRASE is added to word matches only when the filter asks for it, so a
                // single-word query still passes a filter such as PHRASE|EXACT.
                if (TagType.PHRASE.is(_filterTags)) {
                    tags = TagType.PHRASE.enable(tags);
                }
                tags = TagType.WORD.enable(tags);
            }
            else {
                tags = TagType.PARTIAL.enable(tags);
            }
            collectInternal(info.getStartOffset(), info.getEndOffset(), tags);
        }
    }

    /**
     * Emits every info of every sub-scorer as its own range, tagged as in single() but never with
     * PHRASE.
     */
    @Override
    protected void sloppy(BaseConcordanceScorer scorer) {
        WordNgramScorer[] subScorers = scorer.subScorers();
        // When phrases are requested, info indexes are reset in order, stopping at the first
        // sub-scorer that is not on the scorer's document; the phrase check is invoked only if
        // none was.
        if (TagType.PHRASE.is(_filterTags)) {
            boolean flag = true;
            int docID = scorer.docID();
            for (WordNgramScorer subScorer : subScorers) {
                if (subScorer.docID() != docID) {
                    flag = false;
                    break;
                }
                subScorer.resetInfoIndex();
            }
            if (flag) {
                scorer.isValidPhraseMatch();
            }
        }
        for (WordNgramScorer subScorer : subScorers) {
            for (int i = 0; i < subScorer.getInfoCount(); i++) {
                ConcordanceMatchInfo info = subScorer.getInfos()[i];
                int mask = info.getMask();
                int tags = TagType.EXACT.enable(0);
                if ((0xf0 & mask) == 0) {
                    tags = TagType.CASE.enable(tags);
                }
                if ((3 & mask) == 0) {
                    tags = TagType.WORD.enable(tags);
                }
                else {
                    tags = TagType.PARTIAL.enable(tags);
                }
                collectInternal(info.getStartOffset(), info.getEndOffset(), tags);
            }
        }
    }

    /**
     * Filter applied in collectInternal, taken from the configuration's tag bits.
     */
    HighlightConcordanceMatchInfoCollector tags(int tags) {
        _filterTags = tags;
        return this;
    }
}
