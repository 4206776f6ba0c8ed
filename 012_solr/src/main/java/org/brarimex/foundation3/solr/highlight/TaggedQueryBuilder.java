/*
 * Builders linked through next, each turning a list of query terms into one span query over a leaf
 * reader. Each carries its tags and a term query builder for the per-term queries. It also carries
 * a query filter, checked against the query terms while building, and a match filter that the
 * collector applies to matched terms. The phrase variant needs every term adjacent and in order,
 * while the word variant matches any single term. build returns null when no query can be made.
 */
package org.brarimex.foundation3.solr.highlight;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.LeafReader;
import org.apache.lucene.queries.spans.SpanNearQuery;
import org.apache.lucene.queries.spans.SpanOrQuery;
import org.apache.lucene.queries.spans.SpanQuery;
import org.apache.lucene.queries.spans.SpanTermQuery;
import org.brarimex.foundation3.solr.model.highlight.PayloadTerm;
import org.brarimex.foundation3.solr.model.highlight.TagType;

abstract class TaggedQueryBuilder {

    private TermQueryBuilder _builder;
    
    private PayloadTermFilter _matchFilter;
    
    private TaggedQueryBuilder _next;
    
    private PayloadTermFilter _queryFilter;
    
    private int _tags;
    
    abstract SpanQuery build (List<PayloadTerm> terms, LeafReader reader)
            throws IOException;
    
    TermQueryBuilder getBuilder() {
        return _builder;
    }
    
    PayloadTermFilter getMatchFilter() {
        return _matchFilter;
    }
    
    TaggedQueryBuilder getNext() {
        return _next;
    }
    
    PayloadTermFilter getQueryFilter() {
        return _queryFilter;
    }
    
    int getTags() {
        return _tags;
    }
    
    /**
     * Each factory sets the given tag's value with PHRASE, SUBSTRING or WORD added; newSubstring
     * also yields a phrase builder.
     */
    static TaggedQueryBuilder newPhrase (TagType tag) {
        TaggedQueryBuilder result = new PhraseQueryBuilder();
        result.setTags(TagType.PHRASE.enable(tag.get()));
        return result;
    }
    
    static TaggedQueryBuilder newSubstring (TagType tag) {
        TaggedQueryBuilder result = new PhraseQueryBuilder();
        result.setTags(TagType.SUBSTRING.enable(tag.get()));
        return result;
    }
    
    static TaggedQueryBuilder newWord (TagType tag) {
        TaggedQueryBuilder result = new WordQueryBuilder();
        result.setTags(TagType.WORD.enable(tag.get()));
        return result;
    }
    
    void setBuilder(TermQueryBuilder builder) {
        _builder = builder;
    }
    
    void setMatchFilter(PayloadTermFilter matchFilter) {
        _matchFilter = matchFilter;
    }
    
    void setNext(TaggedQueryBuilder next) {
        _next = next;
    }
    
    void setQueryFilter(PayloadTermFilter queryFilter) {
        _queryFilter = queryFilter;
    }
    
    void setTags(int tags) {
        _tags = tags;
    }
    
    static class PhraseQueryBuilder extends TaggedQueryBuilder {
        
        @Override
        SpanQuery build(List<PayloadTerm> terms, LeafReader reader)
                throws IOException {
            int size = terms.size();
            if (size == 0) {
                return null;
            }
            // A single term needs no near query, so its term query is returned as is.
            if (size == 1) {
                PayloadTerm t = terms.get(0);
                PayloadTermFilter queryFilter = getQueryFilter();
                if (queryFilter != null && !queryFilter.check(t)) {
                    return null;
                }
                return getBuilder().buildTermQuery(t.getTerm(), reader);
            }
            SpanQuery[] clauses = new SpanQuery[size];
            PayloadTermFilter queryFilter = getQueryFilter();
            for (int i = 0; i < size; i++) {
                PayloadTerm t = terms.get(i);
                // One rejected term makes the whole phrase build return null.
                if (queryFilter != null && !queryFilter.check(t)) {
                    return null;
                }
                clauses[i] = getBuilder().buildTermQuery(t.getTerm(), reader);
            }
            // Slop 0 with inOrder true means the terms must sit at consecutive positions in query
            // order; terms a,b match "a b" but not "b a" or "a x b".
            return new SpanNearQuery(clauses, 0, true);
        }
    }
    
    static class WordQueryBuilder extends TaggedQueryBuilder {
        
        @Override
        SpanQuery build(List<PayloadTerm> terms, LeafReader reader)
                throws IOException {
            int size = terms.size();
            if (size == 0) {
                return null;
            }
            // The set drops duplicate term queries, so query terms a,b,a give two clauses.
            Set<SpanTermQuery> set = new HashSet<SpanTermQuery>();
            PayloadTermFilter queryFilter = getQueryFilter();
            for (int i = 0; i < size; i++) {
                PayloadTerm t = terms.get(i);
                if (queryFilter != null && !queryFilter.check(t)) {
                    // Unlike the phrase case, a rejected term is only skipped.
                    continue;
                }
                fillSet(set, getBuilder().buildTermQuery(t.getTerm(), reader));
            }
            size = set.size();
            if (size == 0) {
                return null;
            }
            // A single clause is returned bare rather than wrapped in an or query.
            if (size == 1) {
                return set.iterator().next();
            }
            return new SpanOrQuery(set.toArray(new SpanQuery[set.size()]));
        }
        
        /**
         * Flattens nested or queries into their term queries; any other query type throws
         * IllegalArgumentException.
         */
        void fillSet(Set<SpanTermQuery> set, SpanQuery q) {
            if (q instanceof SpanTermQuery) {
                set.add((SpanTermQuery) q);
            } else if (q instanceof SpanOrQuery) {
                SpanQuery[] clauses = ((SpanOrQuery) q).getClauses();
                for (SpanQuery cause : clauses) {
                    fillSet(set, cause);
                }
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

}
