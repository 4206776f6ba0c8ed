/*
 * Checks that the default sub-document token extractor for the Lao locale keeps a Latin word whole
 * and splits an unspaced Lao run into two words, in text order.
 */
package org.brarimex.foundation3.solr.analyzer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.Term;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.junit.Test;

public class LaoTokenizerTest {

	@Test
	public void laoRunsAreSplitIntoWords() {
		List<String> words = new ArrayList<>();
		for (Term term : LuceneAnalyzerBuilder.newDefaultTokenExtractor(Locale.makeLocale("lo"),
				TokenStreamType.SUB_DOCUMENT).termsFromAnalysis("abc ພາສາລາວ")) {
			words.add(term.text());
		}
		assertEquals(List.of("abc", "ພາສາ", "ລາວ"), words);
	}
}
