package org.brarimex.foundation3.solr.plugin;

import org.apache.lucene.analysis.Analyzer;
import org.apache.solr.schema.TextField;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.brarimex.foundation3.solr.util.FieldUtils;
import org.brarimex.foundation3.solr.util.ICUHelper;

/**
 * This class represents a field type with custom index and query analyzers.
 * The index analyzer splits text to attributes, the query analyzer treats it as keyword.
 * 
 */
public class AttributeFieldType extends TextField {
	/**
	 * Static, so every field of this type shares these two analyzers whatever the schema
	 * attributes are. Indexed text is split into attributes, while query text is kept as one
	 * keyword token.
	 */
	private static final Analyzer INDEX_ANALYZER = LuceneAnalyzerBuilder
			.newWrappedAnalyzer(ICUHelper.root(), FieldUtils.tokenStreamsToTypes(TokenStreamType.ATTRIBUTE));
	private static final Analyzer QUERY_ANALYZER = LuceneAnalyzerBuilder
			.newWrappedAnalyzer(ICUHelper.root(), FieldUtils.tokenStreamsToTypes(TokenStreamType.KEYWORD));

	@Override
	public Analyzer getIndexAnalyzer() {
		return INDEX_ANALYZER;
	}

	@Override
	public Analyzer getQueryAnalyzer() {
		return QUERY_ANALYZER;
	}
}
