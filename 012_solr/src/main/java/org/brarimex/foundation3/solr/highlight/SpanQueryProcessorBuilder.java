/*
 * Builds the chain of span query processors for a configuration. A fixed table pairs a set of
 * token stream types with a mask of tags. For each entry where the configured tags hit the mask
 * both in the low four bits and in the higher bits, one processor is created for a field named
 * after those stream types and the locale. Each processor then gets one query builder per pairing
 * of a set low tag with a set higher tag, configured from those tags for word or phrase matching,
 * fuzzy terms and payload filters.
 */
package org.brarimex.foundation3.solr.highlight;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorConfiguration;
import org.brarimex.foundation3.solr.model.highlight.TagType;
import org.brarimex.foundation3.solr.util.FieldUtils;
import org.brarimex.foundation3.solr.util.ReusableComponents;

class SpanQueryProcessorBuilder {

    private static final int SIZE = 7;

    /**
     * Filled by holder() in the static block below, which then checks that exactly SIZE entries
     * were added; a mismatch makes class initialization fail.
     */
    private static final List<Holder> HOLDERS = new ArrayList<Holder>(SIZE);
    static {
        holder()
                .streams(TokenStreamType.SUB_DOCUMENT,
                        TokenStreamType.IGNORE_SPECIAL_CHARACTERS)
                .mask(TagType.CASE, TagType.PHRASE, TagType.WORD);
        holder().streams(TokenStreamType.CHARACTER)
                .mask(TagType.CASE, TagType.SUBSTRING);
        holder().streams(TokenStreamType.SUB_DOCUMENT, TokenStreamType.TAGTYPE,
                TokenStreamType.CASEFOLD, TokenStreamType.IGNORE_SPECIAL_CHARACTERS)
                .mask(TagType.EXACT, TagType.QUERYUP, TagType.MATCHUP,
                        TagType.FUZZY, TagType.PHRASE, TagType.WORD);
        holder().streams(TokenStreamType.CHARACTER, TokenStreamType.TAGTYPE,
                TokenStreamType.CASEFOLD, TokenStreamType.IGNORE_SPECIAL_CHARACTERS)
                .mask(TagType.EXACT, TagType.QUERYUP, TagType.MATCHUP,
                        TagType.SUBSTRING);
        holder()
                .streams(TokenStreamType.SUB_DOCUMENT, TokenStreamType.CASEFOLD,
                        TokenStreamType.FOLD, TokenStreamType.IGNORE_SPECIAL_CHARACTERS)
                .mask(TagType.FOLDEXACT, TagType.FOLDFUZZY, TagType.PHRASE,
                        TagType.WORD);
        holder()
                .streams(TokenStreamType.SUB_DOCUMENT, TokenStreamType.CASEFOLD,
                        TokenStreamType.STEM, TokenStreamType.IGNORE_SPECIAL_CHARACTERS)
                .mask(TagType.STEM, TagType.PHRASE, TagType.WORD);
        holder()
                .streams(TokenStreamType.SUB_DOCUMENT, TokenStreamType.CASEFOLD,
                        TokenStreamType.STEM, TokenStreamType.FOLD,
                        TokenStreamType.IGNORE_SPECIAL_CHARACTERS)
                .mask(TagType.FOLDSTEM, TagType.PHRASE, TagType.WORD);
        Validate.isTrue(SIZE == HOLDERS.size());
    }
    
    /**
     * Head of the processor chain. New processors are prepended, so the chain runs in reverse
     * table order, and it stays null when no entry applies.
     */
    private SpanQueryProcessor _links = null;
    
    private final Locale _locale;
    
    private final ReusableComponents _reuse;
    
    private final int _tags;
    
    private SpanQueryProcessorBuilder(ReusableComponents comp,
            MatchPostProcessorConfiguration conf) {
        _reuse = comp;
        _tags = conf.getTags();
        _locale = conf.getLocale();
    }
    
    private SpanQueryProcessor build() {
        for (Holder h : HOLDERS) {
            // Keeps only the configured tags that this entry supports.
            int t = _tags & h.mask;
            if (isValid(t)) {
                newProcessor(t, h.stream);
            }
        }
        return _links;
    }
    
    /**
     * 对前4种标记与其余标记的每个组合生成一个查询
     */
    private void handleQueries(int tags) {
        TagType[] values = TagType.values();
        // Each builder's mask combines bit i, one of the low four, with a higher bit j. For
        // example, two low and three high tags set give six builders.
        for (int i = 0; i < 4; i++) {
            if (values[i].is(tags)) {
                for (int j = 4; j < values.length; j++) {
                    if (values[j].is(tags)) {
                        newQuery(1 << i | 1 << j);
                    }
                }
            }
        }
    }
    
    private static Holder holder() {
        Holder h = new Holder();
        HOLDERS.add(h);
        return h;
    }
    
    private boolean isValid(int tags) {
        //低4位与其余位中都必须至少有一个标记
        int m = 0xFFFFFFF0;
        // For example, 0x11 passes, 0x10 fails with no low bit, and 0x03 fails with no high bit.
        return (tags & m) != 0 && (tags & ~m) != 0;
    }
    
    private void newProcessor(int tags, Long types) {
        SpanQueryProcessor processor = new SpanQueryProcessor();
        // The field name is built from this entry's stream types and the locale, and it is later
        // passed to the analyzer for both texts.
        processor.setFieldName(_reuse.builder().reset().addTypes(types)
                .add(_locale).toText());
        processor.setNext(_links);
        _links = processor;
        // handleQueries adds builders to the processor just created, which is why _links is
        // updated first.
        handleQueries(tags);
    }
    
    private void newQuery(int tags) {
        TaggedQueryBuilder builder = null;
        if (TagType.WORD.is(tags)) {
            builder = new TaggedQueryBuilder.WordQueryBuilder();
        } else {
            builder = new TaggedQueryBuilder.PhraseQueryBuilder();
        }
        // Builders are prepended to the newest processor's list, and setOpts then configures that
        // new head.
        builder.setNext(_links.getHead());
        _links.setHead(builder);
        setOpts(tags);
    }
    
    private void setOpts(int tags) {
        TaggedQueryBuilder builder = _links.getHead();
        builder.setTags(tags);
        // Either fuzzy tag switches to the fuzzy term query builder. QUERYUP filters query terms
        // by payload, and MATCHUP filters matched terms.
        if (TagType.FUZZY.is(tags) || TagType.FOLDFUZZY.is(tags)) {
            builder.setBuilder(TermQueryBuilder.FUZZY_TERM_QUERY_BUILDER);
        } else {
            builder.setBuilder(TermQueryBuilder.DEFAULT_TERM_QUERY_BUILDER);
        }
        if (TagType.QUERYUP.is(tags)) {
            builder.setQueryFilter(PayloadTermFilter.UPPER_PAYLOAD_TERM_FILTER);
        }
        if (TagType.MATCHUP.is(tags)) {
            builder.setMatchFilter(PayloadTermFilter.UPPER_PAYLOAD_TERM_FILTER);
        }
    }
    
    /**
     * 构建processor链
     */
    static SpanQueryProcessor buildProcessors(
            MatchPostProcessorConfiguration conf) {
        // The reusable components are released when build returns, after each field name has been
        // turned into text.
        try (ReusableComponents r = ReusableComponents.instance()) {
            return new SpanQueryProcessorBuilder(r, conf).build();
        }
    }
    
    static class Holder {
        
        int mask;
        
        Long stream;

        Holder mask(TagType... t) {
            mask = TagType.enable(0, t);
            return this;
        }
        
        /**
         * 各种类型的token stream 方式
         */
        Holder streams(TokenStreamType... s) {
            stream = FieldUtils.enumToTypes(s);
            return this;
        }

    }
}
