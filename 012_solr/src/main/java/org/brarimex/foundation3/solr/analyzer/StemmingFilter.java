/*
 * Applies a language-specific normalizing and stemming chain to the incoming tokens, chosen from
 * the locale in the shared LocaleHolder. A static, sorted LIST maps two-letter keys to functions
 * that wrap a stream in Lucene filters. On reset the filter binary-searches that list by the
 * locale name's first two characters. It builds or reuses a cached chain over input and makes it
 * the delegate. incrementToken, end and close all forward to that delegate. When no key matches,
 * tokens pass through unchanged.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import org.apache.commons.lang.Validate;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.ar.ArabicNormalizationFilter;
import org.apache.lucene.analysis.ar.ArabicStemFilter;
import org.apache.lucene.analysis.bg.BulgarianStemFilter;
import org.apache.lucene.analysis.br.BrazilianStemFilter;
import org.apache.lucene.analysis.ckb.SoraniNormalizationFilter;
import org.apache.lucene.analysis.ckb.SoraniStemFilter;
import org.apache.lucene.analysis.cz.CzechStemFilter;
import org.apache.lucene.analysis.de.GermanLightStemFilter;
import org.apache.lucene.analysis.de.GermanNormalizationFilter;
import org.apache.lucene.analysis.el.GreekStemFilter;
import org.apache.lucene.analysis.en.EnglishPossessiveFilter;
import org.apache.lucene.analysis.en.PorterStemFilter;
import org.apache.lucene.analysis.es.SpanishLightStemFilter;
import org.apache.lucene.analysis.fa.PersianNormalizationFilter;
import org.apache.lucene.analysis.fr.FrenchLightStemFilter;
import org.apache.lucene.analysis.gl.GalicianStemFilter;
import org.apache.lucene.analysis.hi.HindiNormalizationFilter;
import org.apache.lucene.analysis.hi.HindiStemFilter;
import org.apache.lucene.analysis.id.IndonesianStemFilter;
import org.apache.lucene.analysis.in.IndicNormalizationFilter;
import org.apache.lucene.analysis.it.ItalianLightStemFilter;
import org.apache.lucene.analysis.ja.JapaneseBaseFormFilter;
import org.apache.lucene.analysis.ja.JapaneseKatakanaStemFilter;
import org.apache.lucene.analysis.lv.LatvianStemFilter;
import org.apache.lucene.analysis.pt.PortugueseLightStemFilter;
import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.apache.lucene.analysis.tr.ApostropheFilter;
import org.apache.lucene.analysis.util.ElisionFilter;
import org.brarimex.foundation3.solr.model.analyzer.LocaleHolder;
import org.tartarus.snowball.ext.ArmenianStemmer;
import org.tartarus.snowball.ext.BasqueStemmer;
import org.tartarus.snowball.ext.CatalanStemmer;
import org.tartarus.snowball.ext.DanishStemmer;
import org.tartarus.snowball.ext.DutchStemmer;
import org.tartarus.snowball.ext.FinnishStemmer;
import org.tartarus.snowball.ext.HungarianStemmer;
import org.tartarus.snowball.ext.IrishStemmer;
import org.tartarus.snowball.ext.NorwegianStemmer;
import org.tartarus.snowball.ext.RomanianStemmer;
import org.tartarus.snowball.ext.RussianStemmer;
import org.tartarus.snowball.ext.SwedishStemmer;
import org.tartarus.snowball.ext.TurkishStemmer;

class StemmingFilter extends TokenFilter {

    // @formatter:off
    private static final Comparator<CharSequence> COMPARATOR = new Comparator<CharSequence>() {

        @Override
        public int compare(CharSequence str1, CharSequence str2) {
            // Orders by the first two chars only, so "sv_SE" compares equal to the "sv" entry.
            // Both arguments need length of at least 2, or charAt throws.
            char c1 = str1.charAt(0);
            char c2 = str2.charAt(0);

            if (c1 < c2)
                return -1;
            else if (c1 > c2)
                return 1;

            c1 = str1.charAt(1);
            c2 = str2.charAt(1);

            if (c1 < c2) {
                return -1;
            } else if (c1 > c2) {
                return 1;
            } else {
                return 0;
            }
        }

    };

    /**
     * Expected entry count. If the number of addToList calls differs, Validate.isTrue throws and
     * class initialization fails.
     */
    private static final int SIZE = 32;

    /**
     * Filled in insertion order, then sorted by COMPARATOR so that binarySearch works even though
     * entries such as "ku" are added out of order.
     */
    private static final List<StemmerPair> LIST = new ArrayList<>(SIZE);
    // @formatter:on

    static {
        // @formatter:off
        addToList("ar", x -> new ArabicStemFilter(new ArabicNormalizationFilter(x)));
        // Each function receives the stream to wrap and returns the outermost filter of its chain.
        // Inner filters, such as normalization, run before the outer stemmer.
        addToList("bg", x -> new BulgarianStemFilter(x));
        addToList("br", x -> new BrazilianStemFilter(x));
        // The true argument makes the elision set ignore case, so a leading listed article and its
        // apostrophe are stripped before the Catalan Snowball stemmer sees the word.
        addToList("ca", x -> new SnowballFilter(new ElisionFilter(x, CharArraySet.unmodifiableSet(new CharArraySet(Arrays.asList("d", "l", "m", "n",
                                                                                                                           "s", "t"), true))),
                                                new CatalanStemmer()));
        addToList("ku", x -> new SoraniStemFilter(new SoraniNormalizationFilter(x)));
        addToList("cs", x -> new CzechStemFilter(x));
        addToList("da", x -> new SnowballFilter(x, new DanishStemmer()));
        addToList("de", x -> new GermanLightStemFilter(new GermanNormalizationFilter(x)));
        addToList("el", x -> new GreekStemFilter(x));
        addToList("en", x -> new PorterStemFilter(new EnglishPossessiveFilter(x)));
        addToList("es", x -> new SpanishLightStemFilter(x));
        addToList("eu", x -> new SnowballFilter(x, new BasqueStemmer()));
        addToList("fa", x -> new PersianNormalizationFilter(new ArabicNormalizationFilter(x)));
        addToList("fi", x -> new SnowballFilter(x, new FinnishStemmer()));
        addToList("fr", x -> new FrenchLightStemFilter(new ElisionFilter(x, CharArraySet.unmodifiableSet(
                new CharArraySet(Arrays.asList("l", "m", "t", "qu", "n", "s", "j", "d", "c", "jusqu", "quoiqu",
                                               "lorsqu", "puisqu"), true)))));
        // Irish elision strips only the listed prefixes, and does so before stemming.
        addToList("ga", x -> new SnowballFilter(new ElisionFilter(x, CharArraySet.unmodifiableSet(new CharArraySet(Arrays.asList("d", "m", "b"), true))),
                                                new IrishStemmer()));
        addToList("gl", x -> new GalicianStemFilter(x));
        addToList("hi", x -> new HindiStemFilter(new HindiNormalizationFilter(new IndicNormalizationFilter(x))));
        addToList("hu", x -> new SnowballFilter(x, new HungarianStemmer()));
        addToList("hy", x -> new SnowballFilter(x, new ArmenianStemmer()));
        addToList("he", x -> new HebrewTokenFilter(x));
        addToList("id", x -> new IndonesianStemFilter(x));
        addToList("it", x -> new ItalianLightStemFilter(new ElisionFilter(x, CharArraySet.unmodifiableSet(
                new CharArraySet(Arrays.asList("c", "l", "all", "dall", "dell", "nell", "sull", "coll", "pell",
                                               "gl", "agl", "dagl", "degl", "negl", "sugl", "un", "m", "t", "s",
                                               "v", "d"), true)))));
        addToList("ja", x -> new JapaneseKatakanaStemFilter(new JapaneseBaseFormFilter(x)));
        addToList("lv", x -> new LatvianStemFilter(x));
        addToList("nl", x -> new SnowballFilter(x, new DutchStemmer()));
        addToList("no", x -> new SnowballFilter(x, new NorwegianStemmer()));
        addToList("pt", x -> new PortugueseLightStemFilter(x));
        addToList("ro", x -> new SnowballFilter(x, new RomanianStemmer()));
        addToList("ru", x -> new SnowballFilter(x, new RussianStemmer()));
        addToList("sv", x -> new SnowballFilter(x, new SwedishStemmer()));
        // ApostropheFilter runs first, so the Turkish stemmer sees the text before the apostrophe.
        addToList("tr", x -> new SnowballFilter(new ApostropheFilter(x), new TurkishStemmer()));
        // @formatter:on

        Collections.sort(LIST, COMPARATOR);

        // Sanity check of the list size
        Validate.isTrue(SIZE == LIST.size());
    }

    /**
     * Cache loader that builds a chain from whatever _current holds at call time, so reset must
     * set _current before calling _cache.get.
     */
    private final Callable<TokenStream> _callback;
    /**
     * One chain per language key, held by soft values. The JVM may reclaim a chain under memory
     * pressure, and the next lookup then rebuilds it through _callback.
     */
    private final Cache<String, TokenStream> _cache;
    /**
     * Either the raw input or a cached chain wrapping input. Token calls go here, not through
     * super.
     */
    private TokenStream _delegate;
    private Function<TokenStream, TokenStream> _current;
    private final LocaleHolder _holder;
    /**
     * Two-char prefix of the last locale handled. It is null before the first reset or after a
     * locale name shorter than 2.
     */
    private String _language;

    StemmingFilter(TokenStream in, LocaleHolder holder) {
        super(in);
        _holder = holder;
        _cache = CacheBuilder.newBuilder().softValues().build();
        // Reads _current lazily, so a single lambda serves every language.
        _callback = () -> {
            return _current.apply(input);
        };
        _delegate = in;
    }

    @Override
    public void close() throws IOException {
        // Closing the delegate chain reaches input through the wrapping filters. When no chain is
        // active, it closes input directly.
        _delegate.close();
    }

    @Override
    public void end() throws IOException {
        _delegate.end();
    }

    @Override
    public final boolean incrementToken() throws IOException {
        return _delegate.incrementToken();
    }

    @Override
    public void reset() throws IOException {
        // A null locale is rejected before any state changes.
        final ULocale locale = _holder.getLocale();

        if (null == locale)
            throw new IllegalArgumentException();

        final String localeName = locale.toString();

        // A new lookup happens only when the prefix changes. Example: "en_US" after "en" keeps the
        // current chain, while "de_DE" searches again.
        if (null == _language || !localeName.startsWith(_language)) {
            // Names under 2 chars skip the search, because COMPARATOR reads charAt(1).
            final int index = localeName.length() < 2 ? -1 : Collections.binarySearch(LIST, localeName, COMPARATOR);

            // An unsupported prefix such as "xx" is still recorded, so later "xx_YY" resets skip
            // the search and keep passing tokens through unchanged.
            if (index < 0) {
                if (localeName.length() >= 2) {
                    _language = localeName.substring(0, 2);
                } else {
                    _language = null;
                }

                _delegate = input;
            } else {
                // On a cache miss, _callback applies pair.function to input. On a hit, the earlier
                // chain over the same input is reused.
                try {
                    final StemmerPair pair = LIST.get(index);
                    _language = pair.language;
                    _current = pair.function;
                    _delegate = _cache.get(_language, _callback);
                } catch (ExecutionException exception) {
                    throw new UncheckedExecutionException(exception);
                }
            }
        }

        // super.reset is not called here; resetting the delegate chain reaches input through each
        // filter, or resets input itself when it is the delegate.
        _delegate.reset();
    }

    private static void addToList(String language, Function<TokenStream, TokenStream> function) {
        LIST.add(new StemmerPair(language, function));
    }

    TokenStream getDelegate() {
        return _delegate;
    }

    LocaleHolder getHolder() {
        return _holder;
    }

    /**
     * True when the first two chars of the locale name a listed language, e.g. "sv_SE". A shorter
     * name, such as the root locale's empty one, is not supported.
     */
    static boolean isStemmingSupported(CharSequence locale) {
        return locale.length() >= 2 && Collections.binarySearch(LIST, locale, COMPARATOR) >= 0;
    }

    /**
     * Implements CharSequence so that LIST entries and locale strings can share COMPARATOR in both
     * sort and binarySearch. Only charAt and length take part in those comparisons.
     */
    static class StemmerPair implements CharSequence {

        Function<TokenStream, TokenStream> function;
        String language;

        StemmerPair(String language, Function<TokenStream, TokenStream> function) {
            this.language = language;
            this.function = function;
        }

        @Override
        public char charAt(int index) {
            return this.language.charAt(index);
        }

        @Override
        public int length() {
            return this.language.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return null;
        }

    }

}
