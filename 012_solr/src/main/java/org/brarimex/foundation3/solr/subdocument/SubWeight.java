/*
 * Weight for a single term that builds a SubScorer for each segment and shares its term,
 * TermStates, SimScorer and id collection with it. Scoring uses the searcher's Similarity with a
 * boost of 1 over the collection and term statistics.
 */
package org.brarimex.foundation3.solr.subdocument;

import java.io.IOException;
import java.util.Collection;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermStates;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermStatistics;
import org.apache.lucene.search.Weight;
import org.apache.lucene.search.similarities.Similarity;

class SubWeight extends Weight
{
    /**
     * Ids handed to every SubScorer through getIds.
     */
    private final Collection<Integer> _ids;
    private final Similarity.SimScorer _simScorer;
    private final Similarity _similarity;
    private final Term _term;
    private final TermStates _termStates;

    SubWeight(final Query query, final Term term, final IndexSearcher searcher, final TermStates termStates, final Collection<Integer> ids) throws IOException
    {
        super(query);
        _ids = ids;
        _termStates = termStates;
        _similarity = searcher.getSimilarity();
        // The statistics are used only when the term occurs in at least one document with a
        // positive total frequency.
        if (_termStates.docFreq() > 0 && _termStates.totalTermFreq() > 0)
        {
            _simScorer = _similarity.scorer(1.0f, searcher.collectionStatistics(term.field()), //
                    new TermStatistics[] { searcher.termStatistics(term, _termStates.docFreq(), _termStates.totalTermFreq()) });
        }
        else
        {
            _simScorer = null; // no terms -- sorry no scoring
        }
        _term = term;
    }

    @Override
    public Explanation explain(final LeafReaderContext context, final int doc) throws IOException
    {
        final Scorer scorer = scorer(context);
        if (scorer != null)
        {
            // advance lands on the first matching document at or after doc, so only an exact hit
            // is explained as a match; Integer.MAX_VALUE from an empty segment never equals a real
            // doc id.
            final int newDoc = scorer.iterator().advance(doc);
            if (newDoc == doc)
            {
                final float freq = scorer.score();
                final Explanation scoteExplanation = _simScorer.explain(Explanation.match(freq, "TermScore"), 1); //$NON-NLS-1$
                return Explanation.match(freq, "SubDocument", scoteExplanation); //$NON-NLS-1$
            }
        }
        return Explanation.noMatch(Messages.getString("SubWeight.5")); //$NON-NLS-1$
    }

    public Collection<Integer> getIds()
    {
        return _ids;
    }

    public Similarity.SimScorer getSimScorer()
    {
        return _simScorer;
    }

    public Similarity getSimilarity()
    {
        return _similarity;
    }

    public Term getTerm()
    {
        return _term;
    }

    public TermStates getTermStates()
    {
        return _termStates;
    }

    @Override
    public boolean isCacheable(final LeafReaderContext ctx)
    {
        // Results of this weight are never cached for any segment.
        return false;
    }

    @Override
    public Scorer scorer(final LeafReaderContext context) throws IOException
    {
        // Builds a new scorer on each call; it is never null and uses empty postings where the
        // term is absent.
        return new SubScorer(this, context);
    }

}
