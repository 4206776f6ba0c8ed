/*
 * Base for the leverage queries: it keeps an analyzer and a list of field name and value
 * attributes, which subclasses read back through the getters to build their Lucene queries.
 */
package org.brarimex.foundation3.solr.leverage;

import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;

abstract class AbstractLeverageQuery {

	private Analyzer _analyzer;

	private List<LeverageAttribute> _attributes;

	AbstractLeverageQuery(Analyzer analyzer, List<LeverageAttribute> attributes) {
		_analyzer = analyzer;
		_attributes = attributes;
	}

	Analyzer getAnalyzer() {
		return _analyzer;
	}

	List<LeverageAttribute> getAttributes() {
		return _attributes;
	}

	/**
	 * Runs the analyzer passed in, not necessarily the stored one, over the attribute's value as
	 * text of the attribute's field, giving one Term in that field per produced token.
	 */
	List<Term> getTokensFromAttribute(Analyzer analyzer, LeverageAttribute attribute) {
		List<Term> terms = LuceneAnalyzerBuilder.newTokenExtractor(analyzer, attribute.getFieldName())
				.termsFromAnalysis(attribute.getFieldValue());
		return terms;
	}

	void setAnalyzer(Analyzer analyzer) {
		_analyzer = analyzer;
	}

	void setSttributes(List<LeverageAttribute> attributes) {
		_attributes = attributes;
	}
}
