/*
 * Keeps per-locale ICU collators and word break iterators in Guava loading caches and gives each
 * caller a clone of the cached instance. Locale names first pass through ICUHelper, so locales it
 * collapses to the same key share one entry. Values are held as soft references, so the garbage
 * collector may drop them under memory pressure, and the next request loads them again.
 */
package org.brarimex.foundation3.solr.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.Locale;

public class ComponentCache {

    /**
     * The loader casts the ICU collator for the locale to RuleBasedCollator. getUnchecked wraps
     * any loader failure in an unchecked exception.
     */
    private static final LoadingCache<ULocale, RuleBasedCollator> COLLATOR_CACHE = CacheBuilder.newBuilder().softValues().build(new CacheLoader<ULocale, RuleBasedCollator>() {
        @Override
        public RuleBasedCollator load(ULocale key) throws Exception {
            return (RuleBasedCollator) Collator.getInstance(key);
        }
    });
    /**
     * Converts the ICU locale to a java.util.Locale through its language tag and caches the JDK
     * collator for that locale.
     */
    private static final LoadingCache<ULocale, java.text.RuleBasedCollator> JAVA_COLLATOR_CACHE = CacheBuilder
                    .newBuilder().softValues().build(new CacheLoader<ULocale, java.text.RuleBasedCollator>() {
                        @Override
                        public java.text.RuleBasedCollator load(ULocale key) throws Exception {
                            return (java.text.RuleBasedCollator) java.text.Collator.getInstance(Locale.forLanguageTag(key
                                            .toLanguageTag()));
                        }
                    });
    private static final LoadingCache<ULocale, BreakIterator> WORD_BREAK_CACHE = CacheBuilder.newBuilder().softValues()
                    .build(new CacheLoader<ULocale, BreakIterator>() {
                        @Override
                        public BreakIterator load(ULocale key) throws Exception {
                            // The template iterator is stored with its text set to null, so the
                            // cached entry holds no caller's text.
                            BreakIterator iterator = BreakIterator.getWordInstance(key);
                            iterator.setText((CharacterIterator) null);
                            return iterator;
                        }
                    });

    /**
     * The cached collator is never handed out; the caller gets a clone, so changing its settings
     * does not affect other callers. A clone failure is rethrown as a RuntimeException.
     */
    public static RuleBasedCollator getRuleBasedCollator(ULocale locale) {
        try {
            return (RuleBasedCollator) COLLATOR_CACHE.getUnchecked(ICUHelper.collapseLocaleForCollator(locale.getName()))
                            .clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a clone because a break iterator keeps its own text and position, and sharing the
     * cached one would let callers disturb each other.
     */
    public static BreakIterator getWordBreakIterator(ULocale locale) {
        return (BreakIterator) WORD_BREAK_CACHE.getUnchecked(ICUHelper.collapseLocaleForBreakIterator(locale.getName()))
                        .clone();
    }
}
