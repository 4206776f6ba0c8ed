/*
 * Indexes one value as several Lucene fields whose content depends on per-type format actions
 * configured on the field type. init reads keepLocale and the actionNone, actionClean and
 * actionFormat lists into _actionMap. createFields hands that map, the keep flag and the field
 * name to ContentFieldBuilder.fill, which produces the fields. The type is a poly field used
 * through createFields; direct field, prefix and range queries, value sources and a similarity are
 * not supported and throw, while sorting goes through string sort with Base64 sort values.
 */
package org.brarimex.foundation3.solr.plugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.similarities.Similarity;
import org.apache.solr.response.TextResponseWriter;
import org.apache.solr.schema.FieldType;
import org.apache.solr.schema.IndexSchema;
import org.apache.solr.schema.SchemaField;
import org.apache.solr.search.QParser;
import org.apache.solr.uninverting.UninvertingReader.Type;
import org.brarimex.foundation3.solr.analyzer.ContentFieldBuilder;
import org.brarimex.foundation3.solr.analyzer.LuceneAnalyzerBuilder;
import org.brarimex.foundation3.solr.model.analyzer.ContentIndexableFieldType;
import org.brarimex.foundation3.solr.util.TextFormatter.FormatAction;

/**
 * Syntax:
 * <fieldType name="{field_type_name}" class="org.brarimex.foundation3.solr.plugin.ContentFieldType" keepLocale="true|false" actionNone="{field_type},..." actionClean="{field_type},..."
 * actionFormat="{field_type},..."/>
 */
public class ContentFieldType extends FieldType {
	/**
	 * Holds the configuration attribute name for each FormatAction, indexed by ordinal, so slot i
	 * maps back to FormatAction.values()[i] in initParams.
	 */
	private static final String[] PARAMS;
	/**
	 * Maps each content field type to at most one action; types not listed in any attribute are
	 * absent.
	 */
	private Map<ContentIndexableFieldType, FormatAction> _actionMap = new EnumMap<ContentIndexableFieldType, FormatAction>(
			ContentIndexableFieldType.class);

	/**
	 * Set from the keepLocale attribute and passed to ContentFieldBuilder.fill.
	 */
	private boolean _keep = false;

	static {
		PARAMS = new String[FormatAction.values().length];
		PARAMS[FormatAction.NONE.ordinal()] = "actionNone";
		PARAMS[FormatAction.CLEAN.ordinal()] = "actionClean";
		PARAMS[FormatAction.FORMAT.ordinal()] = "actionFormat";
	}

	@Override
	public void checkSchemaField(SchemaField field) {

	}

	@Override
	public IndexableField createField(SchemaField field, Object value) {
		// Single-field creation is not supported; isPolyField returning true makes Solr use
		// createFields instead.
		throw new IllegalStateException();
	}

	@Override
	public List<IndexableField> createFields(SchemaField field, Object value) {
		List<IndexableField> list = new ArrayList<IndexableField>(16);
		// A null value yields an empty list, so the document gets no fields for it.
		if (value != null) {
			ContentFieldBuilder.fill(list, _actionMap, _keep, field.getName(), value);
		}
		return list;
	}

	@Override
	public Query getFieldQuery(QParser parser, SchemaField field, String externalVal) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Query getPrefixQuery(QParser parser, SchemaField sf, String termStr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Query getRangeQuery(
		QParser parser, SchemaField field, String part1, String part2, boolean minInclusive, boolean maxInclusive) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Similarity getSimilarity() {
		throw new UnsupportedOperationException();
	}

	@Override
	public SortField getSortField(SchemaField field, boolean top) {
		return getStringSort(field, top);
	};

	@Override
	public Type getUninversionType(SchemaField sf) {
		if (sf.multiValued()) {
			return Type.SORTED_SET_BINARY;
		}
		else {
			return Type.SORTED;
		}
	}

	@Override
	public ValueSource getValueSource(SchemaField field, QParser parser) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPolyField() {
		return true;
	}

	@Override
	public Object marshalSortValue(Object value) {
		return marshalBase64SortValue(value);
	}

	@Override
	public Object unmarshalSortValue(Object value) {
		return unmarshalBase64SortValue(value);
	}

	@Override
	public void write(TextResponseWriter writer, String name, IndexableField field) throws IOException {
		writer.writeStr(name, field.stringValue(), true);
	}

	@Override
	protected boolean supportsAnalyzers() {
		return true;
	}

	private void initParams(Map<String, String> args) {
		String keepLocale = args.remove("keepLocale");
		// Boolean.parseBoolean is true only for "true" in any case, so a missing or other value
		// leaves _keep false.
		if (Boolean.parseBoolean(keepLocale)) {
			_keep = true;
		}
		for (int i = 0; i < PARAMS.length; i++) {
			String actionString = args.remove(PARAMS[i]);
			if (actionString != null) {
				// Comma-separated list of field types; each type may appear in one action only.
				for (int start = 0, end = 0; start < actionString.length(); start = end + 1) {
					// Example: "X, Y" yields the segments "X" and " Y", trimmed to X and Y; a
					// trailing comma just ends the loop, while an empty segment as in "X,,Y" makes
					// valueOf throw.
					end = actionString.indexOf(',', start);
					if (end < 0) {
						end = actionString.length();
					}
					ContentIndexableFieldType type = ContentIndexableFieldType
							.valueOf(actionString.substring(start, end).trim());
					// put returns the action already stored for the type, so naming a type twice,
					// in the same or another attribute, throws IllegalArgumentException.
					if (_actionMap.put(type, FormatAction.values()[i]) != null) {
						throw new IllegalArgumentException();
					}
				}
			}
		}
	}

	@Override
	protected void init(IndexSchema schema, Map<String, String> args) {
		super.init(schema, args);
		setIndexAnalyzer(LuceneAnalyzerBuilder.getDefaultAnalyzerInstance());
		setQueryAnalyzer(LuceneAnalyzerBuilder.getDefaultAnalyzerInstance());
		initParams(args);
	}
}
