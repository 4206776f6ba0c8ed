/*
 * Query parser plugin whose name is held in NAME. Each parse requires the field's type to be
 * LocaleSensitiveAnalyzedFieldType. It reads the locale from the field name at that type's offset,
 * then builds a SubdocumentQuery with the parser's analyzer. Expansion is requested when the type
 * stems but LuceneAnalyzerBuilder does not support stemming for that locale. Any other field type,
 * including an unknown field, raises a RuntimeException naming the expected and the actual class.
 */
package org.brarimex.foundation3.solr.plugin;

import com.ibm.icu.util.ULocale;

import java.io.IOException;

import org.apache.lucene.search.Query;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.schema.FieldType;
import org.apache.solr.search.QParser;
import org.apache.solr.search.QParserPlugin;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.subdocument.SubdocumentQuery;
import org.brarimex.foundation3.solr.util.FieldUtils;

public class SubdocumentSearchQueryPlugin extends QParserPlugin {

	public static String NAME = "sdqp";

	@Override
	public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) {
		return new AbstractQParser(qstr, localParams, params, req) {

			@Override
			protected Query parse(String text, String fieldName, SolrParams params) throws IOException {
				// An unknown field gives null here and so takes the exception branch.
				FieldType fieldType = req.getSchema().getFieldTypeNoEx(fieldName);
				if (fieldType instanceof LocaleSensitiveAnalyzedFieldType) {
					LocaleSensitiveAnalyzedFieldType temp = (LocaleSensitiveAnalyzedFieldType) fieldType;
					ULocale locale = FieldUtils.extractLocale(fieldName, temp.getOffset());
					// Example: a stemmed type whose locale has no stemming support gives true, so
					// the query expands the text itself.
					boolean shouldExpend = temp.isStemmed()
							&& !LuceneAnalyzerBuilder.isStemmingSupported(locale.toString());
					return SubdocumentQuery.getInstance(fieldName, text, getAnalyzer(), shouldExpend);
				} else {
					// The message gets the expected class name and the actual one, or null when
					// the field is unknown.
					throw new RuntimeException(String.format(
							Messages.getString("SubdocumentSearchQueryPlugin.1"), //$NON-NLS-1$
							LocaleSensitiveAnalyzedFieldType.class.getName(),
							fieldType == null ? null : fieldType.getClass().getName()));
				}
			}
		};
	}

	@Override
	public void init(NamedList args) {
		// nothing to do
	}
}
