/*
 * Runs the match post-processor over a query and a matched text, then checks which character
 * ranges it tags and with which tag kinds. Each test goes through process, which returns the
 * filled context; tags turns a list of kinds into the int form that the context stores for each
 * range, so the two can be compared directly.
 */
package org.brarimex.foundation3.solr.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorConfiguration;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorContext;
import org.brarimex.foundation3.solr.model.highlight.MatchPostProcessorType;
import org.brarimex.foundation3.solr.model.highlight.MatchRange;
import org.brarimex.foundation3.solr.model.highlight.TagType;
import org.junit.Test;

public class MatchPostProcessorTest {

	/**
	 * Builds an en-US configuration with scoring on and only the given tag kinds enabled, feeds
	 * the query and then the match to a new processor, and returns the context it filled.
	 */
	private static MatchPostProcessorContext process(MatchPostProcessorType type, String query, String match,
			TagType... tags) {
		MatchPostProcessorConfiguration conf = new MatchPostProcessorConfiguration();
		conf.setType(type);
		conf.setLocale(Locale.makeLocale("en-US"));
		conf.setScore(true);
		conf.enableAll(tags);
		MatchPostProcessorContext context = new MatchPostProcessorContext();
		MatchPostProcessor.newInstance(conf).query(query).match(match).process(context);
		return context;
	}

	private static int tags(TagType... tags) {
		return TagType.newTags(tags);
	}

	@Test
	public void concordanceGivesTaggedRangesAndScore() {
		MatchPostProcessorContext context = process(MatchPostProcessorType.CONCORDANCE, "quick brown",
				"The quick brown fox is quick", TagType.EXACT, TagType.CASE, TagType.PHRASE, TagType.WORD);
		// Ranges are start and end character offsets into the match: [4,9] is "quick", [10,15] is
		// "brown", [4,15] is the phrase, and [23,28] is the second "quick", which is tagged on its
		// own.
		assertEquals("[[4,9], [4,15], [10,15], [23,28]]", context.getInfos().keySet().toString());
		assertEquals(tags(TagType.PHRASE, TagType.CASE, TagType.EXACT), context.get(new MatchRange(4, 15)).intValue());
		assertTrue(context.getScore() > 0);
	}

	@Test
	public void subdocumentGivesRangesPerAnalysis() {
		MatchPostProcessorContext context = process(MatchPostProcessorType.SUBDOCUMENT, "Quick brown foxes",
				"The quick brown fox", TagType.EXACT, TagType.CASE, TagType.PHRASE, TagType.WORD, TagType.STEM,
				TagType.FUZZY);
		// Unlike "brown" below, "quick" gets no CASE tag because the query spells it "Quick".
		assertEquals(tags(TagType.WORD, TagType.EXACT, TagType.STEM, TagType.FUZZY),
				context.get(new MatchRange(4, 9)).intValue());
		assertEquals(tags(TagType.WORD, TagType.CASE, TagType.EXACT, TagType.STEM, TagType.FUZZY),
				context.get(new MatchRange(10, 15)).intValue());
		// "foxes" reaches "fox" by stemming and by fuzzy expansion only
		assertEquals(tags(TagType.WORD, TagType.STEM, TagType.FUZZY), context.get(new MatchRange(16, 19)).intValue());
		// [4,19] spans "quick brown fox" and is tagged as a phrase, without EXACT or CASE because
		// the query words "Quick" and "foxes" differ from the text.
		assertEquals(tags(TagType.PHRASE, TagType.STEM, TagType.FUZZY), context.get(new MatchRange(4, 19)).intValue());
	}
}
