/*
 * Defines a text field type whose index analyzer is a concordance token stream built for a
 * configurable offset and whose scoring uses the shared ConcordanceSimilarity instance. The offset
 * is also read back by the concordance query parser when it derives a locale from the field name.
 */
package org.brarimex.foundation3.solr.plugin;

import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.solr.schema.IndexSchema;
import org.apache.solr.schema.TextField;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.concordance.ConcordanceSimilarity;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;

/**
 * Syntax:
 * <fieldType
 * class="org.brarimex.foundation3.solr.plugin.ConcordanceNgramFieldType"
 * name="{some_name}"/>
 */
public class ConcordanceNgramFieldType extends TextField {
	public static final String OFFSET_ATTRIBUTE = "offset";
	public static final Integer DEFAULT_OFFSET = 1;

	private Analyzer _indexAnalyzer;
	private int _offset;

	@Override
	public Analyzer getIndexAnalyzer() {
		return _indexAnalyzer;
	}

	@Override
	public Similarity getSimilarity() {
		return ConcordanceSimilarity.INSTANCE;
	}

	int getOffset() {
		return _offset;
	}

	@Override
	protected void init(IndexSchema schema, Map<String, String> args) {
		String arg = args.remove(OFFSET_ATTRIBUTE);
		// A missing offset attribute gives 1, and a non-numeric one throws NumberFormatException;
		// the attribute is removed from args before super.init.
		_offset = arg != null ? Integer.parseInt(arg) : DEFAULT_OFFSET;
		_indexAnalyzer = LuceneAnalyzerBuilder.newWrappedAnalyzer(_offset, TokenStreamType.CONCORDANCE);
		super.init(schema, args);
	}
}
