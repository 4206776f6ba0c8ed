/*
 * Text field type whose index and query analyzer is a single wrapped analyzer built from three
 * schema attributes: offset (default 0), tokenizer (default STANDARD) and a comma-separated list
 * of filters. Each attribute is removed from the args before TextField.init runs. The type also
 * records whether STEM is among the filters and exposes that flag and the offset; the subdocument
 * query plugin reads both.
 */
package org.brarimex.foundation3.solr.plugin;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.solr.schema.IndexSchema;
import org.apache.solr.schema.TextField;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;

public class LocaleSensitiveAnalyzedFieldType extends TextField {

	public static final Integer DEFAULT_OFFSET = 0;
	public static final TokenStreamType DEFAULT_TOKENIZER = TokenStreamType.STANDARD;
	public static final String FILTERS_ATTRIBUTE = "filters";
	public static final String OFFSET_ATTRIBUTE = "offset";
	public static final String TOKENIZER_ATTRIBUTE = "tokenizer";
	private static final String FILTERS_NAME_SEPARATOR = ",";

	/**
	 * The same analyzer serves indexing and querying, so both sides produce the same terms.
	 */
	private Analyzer _analyzer;
	private int _offset;
	private boolean _stemmed;

	@Override
	public Analyzer getIndexAnalyzer() {
		return _analyzer;
	}

	@Override
	public Analyzer getQueryAnalyzer() {
		return _analyzer;
	}

	public boolean isStemmed() {
		return _stemmed;
	}

	/**
	 * Package-private; the query plugin uses it to find the locale inside a field name.
	 */
	int getOffset() {
		return _offset;
	}

	@Override
	protected void init(IndexSchema schema, Map<String, String> args) {
		_stemmed = false;
		// A non-numeric offset makes parseInt throw, failing the field type's setup.
		String arg = args.remove(OFFSET_ATTRIBUTE);
		_offset = arg != null ? Integer.parseInt(arg) : DEFAULT_OFFSET;

		arg = args.remove(TOKENIZER_ATTRIBUTE);
		TokenStreamType tempTok = DEFAULT_TOKENIZER;
		if (StringUtils.isNotEmpty(arg)) {
			// Names are trimmed and case-insensitive; an unknown name makes valueOf throw
			// IllegalArgumentException.
			tempTok = TokenStreamType.valueOf(arg.trim().toUpperCase(Locale.ROOT));
		}

		arg = args.remove(FILTERS_ATTRIBUTE);
		TokenStreamType[] types = null;
		if (StringUtils.isNotEmpty(arg)) {
			String[] split = arg.split(FILTERS_NAME_SEPARATOR);
			// Slot 0 is kept for the tokenizer, e.g. "lowercase, stem" yields [STANDARD,
			// LOWERCASE, STEM] and sets _stemmed.
			types = new TokenStreamType[split.length + 1];
			for (int i = 0; i < split.length; i++) {
				// An empty entry such as the middle one in "a,,b" also fails in valueOf.
				TokenStreamType filter = TokenStreamType.valueOf(split[i].trim().toUpperCase(Locale.ROOT));
				if (filter.equals(TokenStreamType.STEM)) {
					_stemmed = true;
				}
				types[i + 1] = filter;
			}
		} else {
			// With no filters the analyzer gets only the tokenizer.
			types = new TokenStreamType[1];
		}
		types[0] = tempTok;
		_analyzer = LuceneAnalyzerBuilder.newWrappedAnalyzer(_offset, types);
		super.init(schema, args);
	}
}
