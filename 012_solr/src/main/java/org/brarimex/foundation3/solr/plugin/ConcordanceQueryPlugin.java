/*
 * Provides the cqp query parser, which turns concordance search text into a ConcordanceNgramQuery.
 * It builds on AbstractQParser, so df may list several fields separated by commas or whitespace.
 * The anonymous parse method runs once per field, and the per-field queries are combined in a
 * DisjunctionMaxQuery, with a parent block join added when pf is set. Each call fills a
 * ConcordanceContext with the text, field, search type, case flag and a locale taken from the
 * field name.
 */
package org.brarimex.foundation3.solr.plugin;

import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.util.Locale;

import org.apache.lucene.search.Query;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;
import org.apache.solr.search.QParserPlugin;
import org.brarimex.foundation3.solr.concordance.ConcordanceNgramQuery;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceContext;
import org.brarimex.foundation3.solr.model.concordance.ConcordanceType;
import org.brarimex.foundation3.solr.util.FieldUtils;

/**
 * Syntax:
 * q={!cqp cqp.t=starts df=tcf_{language_code}
 * cqp.cs=false}{concordance_search_string}
 * 
 * cqp.t is a ConcordanceType name (case-insensitive)
 * cqp.cs true or false
 * 
 */
public class ConcordanceQueryPlugin extends QParserPlugin {
	public static final String CASE_SENSITIVE_PARAM = "cqp.cs";
	public static final String TYPE_PARAM = "cqp.t";
	public static final String NAME = "cqp";

	@Override
	public QParser createParser(
		String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) {
		return new AbstractQParser(qstr, localParams, params, req) {
			@Override
			protected Query parse(String text, String fieldName, SolrParams params) throws IOException {
				// The type name is upper-cased with the root locale, so cqp.t=starts selects the
				// constant named STARTS; a name with no matching constant makes valueOf throw
				// IllegalArgumentException.
				ConcordanceType type = ConcordanceType
						.valueOf(params.get(TYPE_PARAM, ConcordanceType.DEFAULT.toString()).toUpperCase(Locale.ROOT));
				boolean caseSensitive = params.getBool(CASE_SENSITIVE_PARAM, false);
				// The field's type must be ConcordanceNgramFieldType, because its offset is passed
				// with the field name to FieldUtils.extractLocale.
				ULocale locale = FieldUtils.extractLocale(fieldName, ((ConcordanceNgramFieldType) this.req.getSchema()
						.getFieldTypeNoEx(fieldName)).getOffset());
				ConcordanceContext context = new ConcordanceContext();
				context.setCaseSensitive(caseSensitive);
				context.setFieldName(fieldName);
				context.setType(type);
				context.setText(text);
				context.setLocale(locale);
				ConcordanceNgramQuery result = ConcordanceNgramQuery.getInstance(context);
				return result;
			}
		};
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void init(NamedList args) {

	}
}
