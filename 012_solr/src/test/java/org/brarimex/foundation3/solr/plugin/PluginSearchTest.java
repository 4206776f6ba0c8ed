/*
 * Loads eleven documents into one embedded core before all tests and runs each test against that
 * core. Queries that Solr's parsers can read go through the core's ids and server helpers; content
 * sub-fields, whose names FieldUtils builds from token stream types and a base field, are searched
 * with Lucene queries on the core's searcher. The tests only read the shared documents, except the
 * last, which adds u1 to u3 with a group field that no other document uses.
 */
package org.brarimex.foundation3.solr.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.function.valuesource.IntFieldSource;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.core.SolrCore;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.leverage.LeverageAttribute;
import org.brarimex.foundation3.solr.leverage.LeverageAttributePriorityQuery;
import org.brarimex.foundation3.solr.leverage.LeverageAttributeRangeQuery;
import org.brarimex.foundation3.solr.leverage.LeverageExactQuery;
import org.brarimex.foundation3.solr.leverage.LeverageFuzzyQuery;
import org.brarimex.foundation3.solr.leverage.LeverageQuery;
import org.brarimex.foundation3.solr.leverage.LeverageRangeAtribute;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.brarimex.foundation3.solr.util.FieldUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search plug-ins of the shipped config set in an embedded Solr: content field types,
 * concordance and sub-document parsers, leverage queries, the duplicates function, attribute and
 * collation fields.
 */
public class PluginSearchTest {

	@ClassRule
	public static final TemporaryFolder FOLDER = new TemporaryFolder();

	/**
	 * Closed in tearDown; its home is the class-rule temporary folder.
	 */
	private static EmbeddedCore _core;

	@BeforeClass
	public static void setUp() throws Exception {
		_core = new EmbeddedCore(FOLDER.getRoot().toPath());
		// Each doc takes an id, a locale, then field and value pairs; the locale picks the
		// sub-fields a content field feeds, so content of doc ja is read back from L.ja_content.
		_core.add(EmbeddedCore.doc("en", "en-US", "content", "The runners were running home"),
				EmbeddedCore.doc("ja", "ja", "content", "東京都に住んでいます"),
				EmbeddedCore.doc("c1", "en-US", "tcf_L.en-US", "The Quick brown fox jumps", "g_s", "x"),
				EmbeddedCore.doc("c2", "en-US", "tcf_L.en-US", "a quick-brown dog", "g_s", "x"),
				EmbeddedCore.doc("c3", "en-US", "tcf_L.en-US", "QUICKLY brown", "g_s", "y"),
				EmbeddedCore.doc("s1", "en-US", "L.en-US_sdx", "quick brown", "L.de_name_coll", "Äpfel"),
				EmbeddedCore.doc("s2", "en-US", "L.en-US_sdx", "brown dog", "L.de_name_coll", "Zebra"),
				EmbeddedCore.doc("s3", "en-US", "L.en-US_sdx", "fox", "L.de_name_coll", "apfel"),
				EmbeddedCore.doc("exact", "en-US", "content", "The cat sat on the mat", "domain_attr",
						"domain=medical&size=XL", "created_i", 5),
				EmbeddedCore.doc("fuzzyLegal", "en-US", "content", "The cat sat on a mat", "domain_attr",
						"domain=legal", "created_i", 5),
				EmbeddedCore.doc("fuzzyMedical", "en-US", "content", "The cat sat on a mat", "domain_attr",
						"domain=medical", "created_i", 50));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		_core.close();
	}

	/**
	 * Builds the name of a content sub-field from the token stream types that analyze it and the
	 * base field name.
	 */
	private static String subField(String field, TokenStreamType... types) {
		return FieldUtils.newBuilder().addTypes(FieldUtils.tokenStreamsToTypes(types)).addUnchecked(field).toText();
	}

	/**
	 * Content sub-fields are not open to Solr's parsers, so they are searched with Lucene queries
	 * on the core's searcher.
	 */
	private static List<String> search(SolrCore core, Query query) throws IOException {
		List<String> ids = new ArrayList<>();
		// The searcher is reference counted, and decref in finally releases it even if the search
		// throws.
		RefCounted<SolrIndexSearcher> searcher = core.getSearcher();
		try {
			// Only the top ten hits, in score order.
			for (ScoreDoc doc : searcher.get().search(query, 10).scoreDocs) {
				ids.add(searcher.get().doc(doc.doc).get("_id_"));
			}
		}
		finally {
			searcher.decref();
		}
		return ids;
	}

	@Test
	public void contentFieldsAreAnalysedPerLocale() throws Exception {
		// Both locales use the same chain: standard tokens, lower case, stemming.
		String en = subField("L.en-US_content", TokenStreamType.STANDARD, TokenStreamType.LOWERCASE,
				TokenStreamType.STEM);
		String ja = subField("L.ja_content", TokenStreamType.STANDARD, TokenStreamType.LOWERCASE,
				TokenStreamType.STEM);
		try (SolrCore core = _core.cores().getCore("tm")) {
			Analyzer analyzer = core.getLatestSchema().getQueryAnalyzer();
			// Query analysis of "runs" gives the single stemmed term "run", which matches doc en
			// through its "running".
			List<Term> terms = LuceneAnalyzerBuilder.newTokenExtractor(analyzer, en).termsFromAnalysis("runs");
			assertEquals(List.of(new Term(en, "run")), terms);
			assertEquals(List.of("en"), search(core, new TermQuery(terms.get(0))));
			// "runner" is the indexed form of "runners", so an unanalyzed term query finds it.
			assertEquals(List.of("en"), search(core, new TermQuery(new Term(en, "runner"))));
			terms = LuceneAnalyzerBuilder.newTokenExtractor(analyzer, ja).termsFromAnalysis("東京に住む");
			// The ja chain splits the query into three tokens; the first and the last each find
			// doc ja on their own.
			assertEquals(List.of("東京", "に", "住む"), List.of(terms.get(0).text(), terms.get(1).text(), terms.get(2).text()));
			assertEquals(List.of("ja"), search(core, new TermQuery(terms.get(0))));
			assertEquals(List.of("ja"), search(core, new TermQuery(terms.get(2))));
		}
		// The stored value of the sub-field is the original text, not its tokens.
		assertEquals("東京都に住んでいます",
				_core.server().query(new SolrQuery("_id_:ja")).getResults().get(0).getFieldValue("L.ja_content"));
	}

	@Test
	public void concordanceSearchModes() throws Exception {
		// The default mode finds all three c docs, including "quick-brown" and "QUICKLY"; phrase
		// mode keeps only c1.
		assertEquals(List.of("c1", "c2", "c3"), _core.ids("{!cqp df=tcf_L.en-US}quick brown"));
		assertEquals(List.of("c1"), _core.ids("{!cqp df=tcf_L.en-US cqp.t=phrase}quick brown"));
		// Exact mode drops c3, where quick appears only inside QUICKLY.
		assertEquals(List.of("c1", "c2"), _core.ids("{!cqp df=tcf_L.en-US cqp.t=exact}quick"));
		// With cs=true only c3, written in upper case, matches QUICK; c1 spells it "Quick".
		assertEquals(List.of("c3"), _core.ids("{!cqp df=tcf_L.en-US cqp.cs=true}QUICK"));
	}

	@Test
	public void subdocumentSearchFindsTheDocumentsWithinTheText() throws Exception {
		// sdqp finds stored texts that occur within the query text: s1 "quick brown" and s3 "fox"
		// do, s2 "brown dog" does not, and s1 ranks first.
		SolrQuery query = new SolrQuery("{!sdqp df=L.en-US_sdx}The quick brown fox jumps");
		SolrDocumentList docs = _core.server().query(query.setFields("_id_", "score")).getResults();
		assertEquals(2, docs.size());
		assertEquals("s1", docs.get(0).getFieldValue("_id_"));
		assertEquals("s3", docs.get(1).getFieldValue("_id_"));
		assertTrue((Float) docs.get(1).getFieldValue("score") > 0);
		// Reversed words do not match s1's "quick brown".
		assertEquals(List.of(), _core.ids("{!sdqp df=L.en-US_sdx}brown quick"));
	}

	@Test
	public void subdocumentParserRejectsOtherFieldTypes() throws Exception {
		try {
			_core.ids("{!sdqp df=tcf_L.en-US}quick");
			fail();
		}
		catch (Exception e) {
			// The error names the field type the parser requires, since tcf_L.en-US is of another
			// type.
			assertTrue(e.getMessage(), e.getMessage().contains(LocaleSensitiveAnalyzedFieldType.class.getName()));
		}
	}

	@Test
	public void leverageRanksExactOverFuzzyAndByAttributePriority() throws Exception {
		String single = subField("L.en-US_content", TokenStreamType.STANDARD, TokenStreamType.LOWERCASE,
				TokenStreamType.STEM);
		String full = subField("L.en-US_content", TokenStreamType.STANDARD, TokenStreamType.LOWERCASE,
				TokenStreamType.STEM, TokenStreamType.FULL_SHINGLE);
		// Length command on the content field, read by the fuzzy query as an int function source.
		String length = FieldUtils.newBuilder().addCommand("len").addUnchecked("L.en-US_content").toText();
		String text = "The cat sat on the mat";
		List<String> ids;
		try (SolrCore core = _core.cores().getCore("tm")) {
			Analyzer analyzer = core.getLatestSchema().getQueryAnalyzer();
			// fuzzyLegal and fuzzyMedical have the same text, so only the priority on domain=legal
			// and the created_i range can order them.
			LeverageAttributePriorityQuery attributes = LeverageAttributePriorityQuery.getInstance(analyzer,
					List.of(new LeverageAttribute("domain_attr", "domain=legal", 2f)));
			LeverageRangeAtribute range = new LeverageRangeAtribute(0, true, true, 1.5f, 10);
			range.setFieldName("created_i");
			// Only doc exact has the query text word for word; the other two differ by one word
			// and can match only through the fuzzy part.
			LeverageQuery query = LeverageQuery.getInstance(
					LeverageExactQuery.getInstance(analyzer, full, text, List.of()),
					LeverageFuzzyQuery.getInstance(analyzer, text, single, full, length, new IntFieldSource(length), 70,
							false, 1024, 4),
					attributes, LeverageAttributeRangeQuery.getInstance(List.of(range)),
					attributes.getMaxAttributeScore());
			ids = search(core, query);
		}
		assertEquals(List.of("exact", "fuzzyLegal", "fuzzyMedical"), ids);
	}

	@Test
	public void duplicatesAttributesAndCollationSort() throws Exception {
		// Only c1 and c2 share a g_s value, x; c3 alone has y.
		assertEquals(List.of("c1", "c2"), _core.ids("{!frange l=2}duplicates(g_s)", "sort", "_id_ asc"));
		// domain_attr is searchable by key alone and by escaped key=value pair: the key domain
		// finds all three docs, the pair narrows to fuzzyLegal, and size exists only on exact.
		assertEquals(List.of("exact", "fuzzyLegal", "fuzzyMedical"), _core.ids("domain_attr:domain", "sort", "_id_ asc"));
		assertEquals(List.of("fuzzyLegal"), _core.ids("domain_attr:domain\\=legal"));
		assertEquals(List.of("exact"), _core.ids("domain_attr:size"));
		// The collation sort on the German name field puts apfel (s3) and Äpfel (s1) before Zebra
		// (s2).
		assertEquals(List.of("s3", "s1", "s2"), _core.ids("_id_:s*", "sort", "L.de_name_coll asc"));
		// a field with doc values but no indexed terms has no duplicates
		assertEquals(List.of(), _core.ids("{!frange l=1}duplicates(L.de_name_coll)"));
	}

	@Test
	public void duplicatesSkipsDeletedCopies() throws Exception {
		_core.add(EmbeddedCore.doc("u1", "en-US", "grp_s", "p"), EmbeddedCore.doc("u2", "en-US", "grp_s", "p"),
				EmbeddedCore.doc("u3", "en-US", "grp_s", "q"));
		// Re-adding u3 replaces it, which leaves a deleted copy with the same value in the index.
		_core.add(EmbeddedCore.doc("u3", "en-US", "grp_s", "q"));
		// Only u1 and u2, which share p, match, so the replaced copy of u3 does not count as a
		// duplicate.
		assertEquals(List.of("u1", "u2"), _core.ids("{!frange l=1}duplicates(grp_s)", "sort", "_id_ asc"));
	}
}
