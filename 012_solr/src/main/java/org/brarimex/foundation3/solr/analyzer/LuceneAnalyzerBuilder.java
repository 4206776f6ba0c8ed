/*
 * Builds Lucene analyzers whose token pipelines are picked by a packed type code and a locale
 * instead of a schema. A static table maps each TokenStreamType ordinal to a factory that either
 * creates a tokenizer or wraps the previous stream. A per-thread Guava cache turns a type code
 * into TokenStreamComponents by reading 5-bit ordinals from the code and chaining those factories.
 * The analyzers here never create components themselves: their ReuseStrategy fetches them from the
 * calling thread's cache, using types and locale parsed from the field name or values fixed when
 * the analyzer was built.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ibm.icu.text.Normalizer2;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.apache.commons.lang.Validate;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Analyzer.ReuseStrategy;
import org.apache.lucene.analysis.Analyzer.TokenStreamComponents;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.ja.JapaneseTokenizer;
import org.apache.lucene.analysis.ja.JapaneseTokenizer.Mode;
import org.apache.lucene.analysis.ngram.NGramTokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.th.ThaiTokenizer;
import org.apache.solr.schema.IndexSchema;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.solr.analyzer.tokenizer.FrenchTokenizer;
import org.brarimex.foundation3.solr.analyzer.tokenizer.HebrewTokenizer;
import org.brarimex.foundation3.solr.analyzer.tokenizer.ItalianTokenizer;
import org.brarimex.foundation3.solr.analyzer.tokenizer.KoreanTokenizer;
import org.brarimex.foundation3.solr.analyzer.tokenizer.LaoTokenizer;
import org.brarimex.foundation3.solr.model.analyzer.LocaleHolder;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.brarimex.foundation3.solr.util.FieldNameIterator;
import org.brarimex.foundation3.solr.util.FieldUtils;
import org.brarimex.foundation3.solr.util.ICUHelper;
import org.brarimex.foundation3.solr.util.ReusableComponents;

/**
 *
 * Builds Lucene indexing or querying analyzers specifically for Foundation use.
 */
public class LuceneAnalyzerBuilder {

    /**
     * Thread local for caches.
     */
    private static final ThreadLocal<CacheHolder> THREAD_LOCAL = new ThreadLocal<>();
    /**
     * Factories indexed by TokenStreamType ordinal; each takes the preceding stream (null for the
     * first stage) and the thread's LocaleHolder. The capacity and the check at the end of the
     * static block both expect exactly one enum value to have no factory.
     */
    private static final List<BiFunction<TokenStream, LocaleHolder, TokenStream>> TOKEN_STREAM_LIST = new ArrayList<>(
            TokenStreamType.values().length - 1);

    /**
     * Precalculation of type key for convenience.
     */
    private static final Long UUID_CODE = FieldUtils.tokenStreamsToTypes(TokenStreamType.UUID);

    /**
     * Default reuse strategy uses calculated values from field name.
     */
    private static final ReuseStrategy DEFAULT_REUSE_STRATEGY = new ReuseStrategy() {

        @Override
        public TokenStreamComponents getReusableComponents(Analyzer analyzer, String fieldName) {

            // Lucene asks the strategy first on each tokenStream call, and a Guava loading cache
            // never returns null, so the createComponents override of DEFAULT_ANALYZER is not
            // reached through this path.
            return getComponentsFromCache(fieldName);
        }

        @Override
        public void setReusableComponents(Analyzer analyzer, String fieldName,
                TokenStreamComponents components) {
            // Components stay owned by the per-thread cache. Lucene only calls this after
            // createComponents, which also throws.
            throw new UnsupportedOperationException();

        }
    };

    /**
     * Default analyzer; components always come from the default reuse strategy.
     */
    private static final Analyzer DEFAULT_ANALYZER = new Analyzer(DEFAULT_REUSE_STRATEGY) {

        @Override
        protected TokenStreamComponents createComponents(String fieldName) {
            // The reuse strategy always supplies components, so there is nothing to build per
            // field here.
            throw new UnsupportedOperationException();
        }
    };

    static {

        // In each lambda, x is the stream built so far and y is the thread's LocaleHolder.
        // Tokenizer factories ignore x. Filter factories wrap x and read y when they need the
        // locale.
        add(TokenStreamType.STANDARD, (x, y) -> {
            return null;
        });
        add(TokenStreamType.FSTANDARD, (x, y) -> {
            return new StandardTokenizer();
        });
        add(TokenStreamType.THAI, (x, y) -> {
            return new ThaiTokenizer();
        });
        add(TokenStreamType.JAPANESE, (x, y) -> {
            return new JapaneseTokenizer(null, true, Mode.NORMAL);
        });
        add(TokenStreamType.WHITESPACE, (x, y) -> {
            return new WhitespaceTokenizer();
        });
        add(TokenStreamType.KEYWORD, (x, y) -> {
            return new KeywordTokenizer();
        });
        add(TokenStreamType.SIMPLE, (x, y) -> {
            return new SimpleWordTokenizer(y);
        });
        add(TokenStreamType.ATTRIBUTE, (x, y) -> {
            return new AttributeIndexTokenizer();
        });
        add(TokenStreamType.CHARACTER, (x, y) -> {
            return new NGramTokenizer(1, 1);
        });
        add(TokenStreamType.CONCORDANCE, (x, y) -> {
            return new ConcordanceNgramTokenizer(y);
        });
        add(TokenStreamType.UUID, (x, y) -> {
            return new UniqueIdentifierTokenizer();
        });
        // From TAGTYPE through ULOWERCASE the factories wrap x. CacheHolder casts the first stage
        // to Tokenizer, so a type code must not start with one of these.
        add(TokenStreamType.TAGTYPE, (x, y) -> {
            return new TagTypeTokenFilter(x, y);
        });
        add(TokenStreamType.LOWERCASE, (x, y) -> {
            return new LowerCaseFilter(x);
        });
        add(TokenStreamType.CASEFOLD, (x, y) -> {
            return new FullCaseFoldFilter(x, y);
        });
        add(TokenStreamType.STEM, (x, y) -> {
            return new StemmingFilter(x, y);
        });
        add(TokenStreamType.FOLD, (x, y) -> {
            return new NormalizerTokenFilter(x, ICUHelper.getFoldNormalizerInstance());
        });
        add(TokenStreamType.KANA_COMBINE, (x, y) -> {
            return new JapaneseKanaFilter(x);
        });
        add(TokenStreamType.NORM_NFKC_CF, (x, y) -> {
            return new NormalizerTokenFilter(x, Normalizer2.getNFKCCasefoldInstance());
        });
        add(TokenStreamType.NORM_NFKC, (x, y) -> {
            return new NormalizerTokenFilter(x, Normalizer2.getNFKCInstance());
        });
        add(TokenStreamType.NORM_NFC, (x, y) -> {
            return new NormalizerTokenFilter(x, Normalizer2.getNFCInstance());
        });
        add(TokenStreamType.FULL_SHINGLE, (x, y) -> {
            return new ConcatTokenFilter(x);
        });
        add(TokenStreamType.IGNORE_SPECIAL_CHARACTERS, (x, y) -> {
            return new IgnoreSpecialCharactersTokenFilter(x);
        });
        add(TokenStreamType.ULOWERCASE, (x, y) -> {
            return new SimpleLowercaseFilter(x, y);
        });
        // The SUB_ entries create tokenizers again and ignore x.
        add(TokenStreamType.SUB_JAPANESE, (x, y) -> {
            return new FoundationJapaneseTokenizer();
        });
        add(TokenStreamType.SUB_ITALIAN, (x, y) -> {
            return new ItalianTokenizer();
        });
        add(TokenStreamType.SUB_FRENCH, (x, y) -> {
            return new FrenchTokenizer();
        });
        add(TokenStreamType.SUB_KOREAN, (x, y) -> {
            return new KoreanTokenizer();
        });
        add(TokenStreamType.SUB_LAO, (x, y) -> {
            return new LaoTokenizer();
        });
        add(TokenStreamType.SUB_HEBREW, (x, y) -> {
            return new HebrewTokenizer();
        });
        // Class initialization fails if a factory was missed or registered twice, because either
        // changes the list length.
        Validate.isTrue(TOKEN_STREAM_LIST.size() == TokenStreamType.values().length - 1);

    }

    /**
     *
     * Analyzer instance.
     *
     * @return
     */
    public static Analyzer getDefaultAnalyzerInstance() {
        // One instance can serve every thread because the components it hands out come from the
        // calling thread's own cache.
        return DEFAULT_ANALYZER;
    }

    public static boolean isStemmingSupported(CharSequence locale) {

        return StemmingFilter.isStemmingSupported(locale);
    }

    public static boolean isStemmingSupported(Locale locale) {

        // Reduces the locale to its code string so both overloads share StemmingFilter's check.
        return StemmingFilter.isStemmingSupported(locale.getCode());
    }

    /**
     * Creates a token extractor for the field built from the locale and types.
     *
     * The analyzer is based on <b>DEFAULT_ANALYZER</b>
     *
     * @param locale
     * @param types
     * @return
     */
    public static TokenExtractor newDefaultTokenExtractor(Locale locale,
            TokenStreamType... types) {

        // The name encodes the types and then the locale in the form getComponentsFromCache parses
        // back, so DEFAULT_ANALYZER resolves this field to the matching pipeline and locale.
        String name = buildDefaultAnalyzerField(locale, types);
        return new TokenExtractor(DEFAULT_ANALYZER, name);
    }

    /**
     * Creates a token extractor for the field built from the locale and types.
     *
     * The analyzer is based on <b>DEFAULT_ANALYZER</b>
     *
     * @param locale
     * @param types
     * @return
     */
    public static TokenExtractor newDefaultTokenExtractor(ULocale locale, long types) {

        // Same as the enum overload, except the types are already packed and the locale text comes
        // from ULocale.toString.
        String name = buildDefaultAnalyzerField(locale, types);
        return new TokenExtractor(DEFAULT_ANALYZER, name);
    }

    /**
     * This method constructs a solr IndexSchema using
     * {@link ExtendedIndexSchema}
     *
     * @param loader
     * @param path
     * @return
     */
    public static IndexSchema newIdexSchema(ClassLoader loader, String path) {

        ExtendedIndexSchema schema = ExtendedIndexSchema.newInstance(loader, path);
        return schema;
    }

    /**
     * This method constructs a solr IndexSchema using
     * {@link ExtendedIndexSchema}
     *
     * @param file
     * @return
     */
    public static IndexSchema newIndexSchema(File file) {

        ExtendedIndexSchema schema = ExtendedIndexSchema.newInstance(file);
        return schema;
    }

    /**
     * This constructs an {@link ExtendedIndexSchema} and returns its index
     * analyzer.
     *
     * @param loader
     * @param path
     * @return
     */
    public static Analyzer newSchemaAnalyzer(ClassLoader loader, String path) {

        ExtendedIndexSchema schema = new ExtendedIndexSchema(loader, path);
        return schema.getIndexAnalyzer();
    }

    /**
     * This constructs an {@link ExtendedIndexSchema} and returns its index
     * analyzer.
     *
     * @param file
     * @return
     */
    public static Analyzer newSchemaAnalyzer(File file) {

        ExtendedIndexSchema schema = new ExtendedIndexSchema(file);
        return schema.getIndexAnalyzer();
    }

    public static TokenExtractor newTokenExtractor(Analyzer analyzer, String field) {
        return new TokenExtractor(analyzer, field);
    }

    /**
     * The types are fixed at creation, while the locale is read from each field name at the given
     * offset, so one analyzer covers fields that differ only in their locale part.
     */
    @Deprecated
    public static Analyzer newWrappedAnalyzer(final int offset, final TokenStreamType... types) {

        final ReuseStrategy strat = new ReuseStrategy() {

            @Override
            public TokenStreamComponents getReusableComponents(Analyzer analyzer, String fieldName) {
                // The enum list is packed again on every lookup. fixKey may then adjust the key
                // for the extracted locale before the cache is queried.
                Long key = FieldUtils.enumToTypes(types);
                ULocale locale = FieldUtils.extractLocale(fieldName, offset);
                key = ICUHelper.fixKey(locale, key);
                return cacheInstance().components(locale, key);
            }

            @Override
            public void setReusableComponents(Analyzer analyzer, String fieldName,
                    TokenStreamComponents components) {
                throw new UnsupportedOperationException();

            }
        };

        return new Analyzer(strat) {

            @Override
            protected TokenStreamComponents createComponents(String fieldName) {
                throw new UnsupportedOperationException();

            }
        };
    }

    /**
     * Wraps the cached components for the given locale and type code,
     * regardless of the field name.
     *
     * @param locale
     * @param types
     * @return
     */
    public static Analyzer newWrappedAnalyzer(final ULocale locale,
            final Long types) {

        // The key is computed once, so every field name passed to this analyzer yields the same
        // pipeline and the same locale.
        final Long finalKey = ICUHelper.fixKey(locale, types);
        final ReuseStrategy strat = new ReuseStrategy() {

            @Override
            public TokenStreamComponents getReusableComponents(Analyzer analyzer, String fieldName) {
                return cacheInstance().components(locale, finalKey);
            }

            @Override
            public void setReusableComponents(Analyzer analyzer, String fieldName,
                    TokenStreamComponents components) {
                throw new UnsupportedOperationException();

            }
        };

        return new Analyzer(strat) {

            @Override
            protected TokenStreamComponents createComponents(String fieldName) {
                throw new UnsupportedOperationException();

            }
        };
    }

    private static void add(TokenStreamType type,
            BiFunction<TokenStream, LocaleHolder, TokenStream> func) {
        // List.add(index, e) inserts and shifts later entries instead of setting one. The table
        // therefore lines up with the ordinals only if every call's ordinal equals the list's
        // current size.
        TOKEN_STREAM_LIST.add(type.ordinal(), func);
    }

    static String buildDefaultAnalyzerField(Locale locale, TokenStreamType... types) {
        // The resulting String is produced before try-with-resources closes the reusable builder.
        try (ReusableComponents r = ReusableComponents.instance()) {
            return r.builder().addTypes(FieldUtils.enumToTypes(types)).add(locale).toText();
        }
    }

    static String buildDefaultAnalyzerField(ULocale locale, long types) {
        try (ReusableComponents r = ReusableComponents.instance()) {
            // ULocale.toString gives the underscore form, for example ja_JP.
            return r.builder().addTypes(types).addLocale(locale.toString()).toText();
        }
    }

    /**
     * Thread safety ensured by {@link ThreadLocal}
     *
     * @return
     */
    static CacheHolder cacheInstance() {

        // Creates one CacheHolder lazily per thread. The cached components and the LocaleHolder
        // they read are stateful, so they are kept per thread.
        CacheHolder cache = THREAD_LOCAL.get();

        if (cache == null) {
            cache = new CacheHolder();
            THREAD_LOCAL.set(cache);
        }

        return cache;
    }

    /**
     * Removes the cache of the current thread.
     */
    static void clearCache() {
        // The next cacheInstance call on this thread starts with an empty cache. This also
        // releases the components held by a long-lived pooled thread.
        THREAD_LOCAL.remove();
    }

    /**
     * Parses a field name into a type code and a locale. A name without a types part falls back to
     * the UUID pipeline, and a name without a locale part uses the root locale.
     */
    static TokenStreamComponents getComponentsFromCache(String fieldName) {

        try (ReusableComponents r = ReusableComponents.instance()) {

            FieldNameIterator ite = r.iterator().text(fieldName);
            Long key = UUID_CODE;
            if (ite.isTypes()) {
                key = ite.nextTypes();
            }

            ULocale locale = ICUHelper.root();
            if (ite.isLocale()) {
                StringBuilder b = ite.getBuilder();
                // The iterator's own builder is cleared and reused to collect the locale text.
                // foldLocale then works on that builder before ULocale parses the result.
                b.setLength(0);
                ite.nextLocale(b);
                ICUHelper.foldLocale(b);
                locale = new ULocale(b.toString());
            }
            return getComponentsFromCache(locale, key);
        }
    }

    static TokenStreamComponents getComponentsFromCache(ULocale locale, Long types) {
        // The locale is not part of the cache key. It reaches the pipeline only through the
        // thread's LocaleHolder, and fixKey may alter the key for it.
        return cacheInstance().components(locale, ICUHelper.fixKey(locale, types));
    }

    static TokenStream stream(LocaleHolder locale, int id, TokenStream prev) {

        // id is a 5-bit ordinal taken from a type code. prev is null for the first stage, and
        // tokenizer factories ignore it.
        return TOKEN_STREAM_LIST.get(id).apply(prev, locale);
    }

    /**
     * Exists once per thread. It pairs a soft-valued cache, from type code to components, with the
     * single LocaleHolder that every cached pipeline of this thread reads. Values that are only
     * softly reachable can be collected under memory pressure; the loader rebuilds them on the
     * next lookup.
     */
    static class CacheHolder {

        private final LoadingCache<Long, TokenStreamComponents> _cache;

        private final LocaleHolder _holder;

        CacheHolder() {

            _holder = new LocaleHolder();

            _cache = CacheBuilder.newBuilder().softValues()
                    .build(new CacheLoader<Long, TokenStreamComponents>() {

                        @Override
                        public TokenStreamComponents load(Long code) throws Exception {
                            // get a copy of the type code for processing the
                            // tokenstream order; each type takes 5 bits and the
                            // sequence ends when only -1 remains
                            long types = code;
                            // Every stage receives this same holder, so a cached pipeline follows
                            // whichever locale components() set last.
                            LocaleHolder holder = holder();
                            // get the first token stream
                            // the first one should always be a tokenizer
                            Tokenizer source = (Tokenizer) stream(holder, (int) (types
                                    & 0x1fL), null);
                            TokenStream stream = source;
                            types >>= 5;
                            // Example: the code (-1L << 10) | (5 << 5) | 2 builds ordinal 2 as the
                            // tokenizer and shifts to (-1L << 5) | 5. It then wraps the tokenizer
                            // with ordinal 5, shifts to -1 and stops. The arithmetic shift keeps
                            // filling with sign bits, which is why the terminator survives.
                            for (; types != -1L; types >>= 5) {
                                stream = stream(holder, (int) (types & 0x1fL),
                                        stream);
                            }

                            // The tokenizer is the source that receives the Reader. Consumers read
                            // from the last stage, wrapped in BufferTrimFilter.
                            return new TokenStreamComponents(source, new BufferTrimFilter(stream));
                        }
                    });

        }

        LoadingCache<Long, TokenStreamComponents> cache() {
            return _cache;
        }

        TokenStreamComponents components(ULocale locale, Long key) {
            // The locale is set before the lookup so that a cached or newly loaded pipeline reads
            // it. It stays set for this thread until the next call, so a stream in use here is
            // affected if the same thread asks for components for another locale. getUnchecked
            // rethrows loader failures, such as a failed Tokenizer cast, as unchecked exceptions.
            holder().setLocale(locale);
            return cache().getUnchecked(key);
        }

        LocaleHolder holder() {
            return _holder;
        }
    }

}
