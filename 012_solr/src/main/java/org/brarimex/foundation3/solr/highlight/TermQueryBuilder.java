/*
 * Turns a Lucene Term into a SpanQuery for one index segment, through one of two shared strategy
 * instances that the caller picks.
 */
package org.brarimex.foundation3.solr.highlight;

import java.io.IOException;

import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.spans.SpanQuery;
import org.apache.lucene.queries.spans.SpanTermQuery;
import org.brarimex.foundation3.solr.subdocument.FuzzyExpandingTermQuery;

abstract class TermQueryBuilder {
	// use span term query
	final static TermQueryBuilder DEFAULT_TERM_QUERY_BUILDER = new TermQueryBuilder() {
		@Override
		SpanQuery buildTermQuery(Term term, LeafReader reader) throws IOException {
			return new SpanTermQuery(term);
		}
	};
	
	// use fuzzy expand term query
	final static TermQueryBuilder FUZZY_TERM_QUERY_BUILDER = new TermQueryBuilder() {
		@Override
		SpanQuery buildTermQuery(Term term, LeafReader reader) throws IOException {
			// The fuzzy wrapper is rewritten against the reader and the result is cast to
			// SpanQuery, so a rewrite into another query type raises ClassCastException.
			FuzzyExpandingTermQuery.FuzzyExpandingTermSpanWrappedQuery q = new FuzzyExpandingTermQuery.FuzzyExpandingTermSpanWrappedQuery(term);
			return (SpanQuery) q.rewrite(reader);
		}
	};

	abstract SpanQuery buildTermQuery(Term term, LeafReader reader) throws IOException;
}
