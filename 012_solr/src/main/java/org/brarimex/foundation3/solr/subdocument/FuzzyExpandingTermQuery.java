package org.brarimex.foundation3.solr.subdocument;

import java.io.IOException;

import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.queries.spans.SpanMultiTermQueryWrapper;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.QueryVisitor;
import org.apache.lucene.util.AttributeSource;

/**
 * Matches the indexed terms that FuzzyExpandingTermsEnum accepts for the term: those sharing its
 * prefix and differing from it only in their last few characters.
 */
public class FuzzyExpandingTermQuery extends MultiTermQuery
{
    private final Term _term;

    public FuzzyExpandingTermQuery(final Term term)
    {
        super(term.field(), CONSTANT_SCORE_REWRITE);
        _term = term;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return super.equals(obj) && _term.equals(((FuzzyExpandingTermQuery) obj)._term);
    }

    public Term getTerm()
    {
        return _term;
    }

    @Override
    public int hashCode()
    {
        return 31 * super.hashCode() + _term.hashCode();
    }

    @Override
    public String toString(final String field)
    {
        return (_term.field().equals(field) ? "" : _term.field() + ":") + _term.text() + "~"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    public void visit(final QueryVisitor visitor)
    {
        if (visitor.acceptField(field))
        {
            visitor.visitLeaf(this);
        }
    }

    @Override
    protected TermsEnum getTermsEnum(final Terms terms, final AttributeSource atts) throws IOException
    {
        return new FuzzyExpandingTermsEnum(terms.iterator(), _term);
    }

    /**
     * The span form of the query: rewriting it gives a SpanOrQuery over one SpanTermQuery per
     * expanded term.
     */
    public static class FuzzyExpandingTermSpanWrappedQuery extends SpanMultiTermQueryWrapper<FuzzyExpandingTermQuery>
    {
        public FuzzyExpandingTermSpanWrappedQuery(final Term term)
        {
            super(new FuzzyExpandingTermQuery(term));
        }
    }
}
