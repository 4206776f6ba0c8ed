/*
 * Supplies Italian elided forms such as l, un, dell and nell to AbstractElisionTokenizer, so
 * dell'acqua yields dell then acqua; matching ignores case.
 */
package org.brarimex.foundation3.solr.analyzer.tokenizer;

import java.util.Arrays;

import org.apache.lucene.analysis.CharArraySet;

public class ItalianTokenizer extends AbstractElisionTokenizer {

    private CharArraySet ITALIAN_ARTICLES = CharArraySet.unmodifiableSet(new CharArraySet(Arrays.asList("l", "n", "c", "d", "s", "un", "all", "dell", "dall", "nell", "sull"), true));

    @Override
    CharArraySet getArticles() {
        return ITALIAN_ARTICLES;
    }
}
