/*
 * Supplies French elided forms such as l, d, qu and jusqu to AbstractElisionTokenizer, so l'homme
 * yields l then homme; matching ignores case.
 */
package org.brarimex.foundation3.solr.analyzer.tokenizer;

import java.util.Arrays;

import org.apache.lucene.analysis.CharArraySet;

public class FrenchTokenizer extends AbstractElisionTokenizer {

    private CharArraySet FRENCH_ARTICLES = CharArraySet.unmodifiableSet(new CharArraySet(Arrays.asList("l", "d", "qu", "s", "j", "t", "m", "n", "c", "jusqu", "quoiqu", "lorsqu", "puisqu", "quelqu"), true));

    @Override
    CharArraySet getArticles() {
        return FRENCH_ARTICLES;
    }

}
