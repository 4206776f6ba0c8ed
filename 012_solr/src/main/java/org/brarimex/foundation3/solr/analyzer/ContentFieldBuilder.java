/*
 * Turns one field value into the Lucene fields required by a map from content field types to text
 * format actions. fill positions a pooled field-name iterator on the incoming name, formats the
 * value once per distinct action, and runs every builder registered for each mapped type. Each
 * builder names its field from the iterator's tail plus an optional type code or command. Builders
 * sit in a static table indexed by type ordinal, filled once in the static block.
 */
package org.brarimex.foundation3.solr.analyzer;

import com.ibm.icu.util.ULocale;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;
import org.brarimex.foundation3.solr.model.analyzer.ContentIndexableFieldType;
import org.brarimex.foundation3.solr.model.analyzer.TokenStreamType;
import org.brarimex.foundation3.solr.util.FieldNameBuilder;
import org.brarimex.foundation3.solr.util.FieldNameIterator;
import org.brarimex.foundation3.solr.util.FieldUtils;
import org.brarimex.foundation3.solr.util.ICUHelper;
import org.brarimex.foundation3.solr.util.ReusableComponents;
import org.brarimex.foundation3.solr.util.TextFormatter;
import org.brarimex.foundation3.solr.util.TextFormatter.FormatAction;

public class ContentFieldBuilder {
	private static final IFieldBuilder[][] BUILDERS;

	static {
		// Two frozen, unstored tokenized types are shared by all builders: heavy only for
		// concordance, light for the rest.
		FieldType light = initLightTokenized();
		FieldType heavy = initHeavyTokenized();

		String lengthCommand = "len"; //$NON-NLS-1$

		// Each code combines a list of token stream types and is written in front of the field
		// name by name(rc, long).
		Long concordanceCode = FieldUtils.tokenStreamsToTypes(TokenStreamType.CONCORDANCE);

		Long segmentWordCode = FieldUtils.tokenStreamsToTypes(
			TokenStreamType.STANDARD,
			TokenStreamType.LOWERCASE,
			TokenStreamType.STEM);

		Long segmentFullCode = FieldUtils.tokenStreamsToTypes(
			TokenStreamType.STANDARD,
			TokenStreamType.LOWERCASE,
			TokenStreamType.STEM,
			TokenStreamType.FULL_SHINGLE);

		Long termExactCode = FieldUtils.tokenStreamsToTypes(
			TokenStreamType.STANDARD,
			TokenStreamType.LOWERCASE);

		Long termFuzzyCode = FieldUtils.tokenStreamsToTypes(
			TokenStreamType.STANDARD,
			TokenStreamType.LOWERCASE,
			TokenStreamType.STEM,
			TokenStreamType.FOLD);

		Long subsegmentCode = FieldUtils.tokenStreamsToTypes(
			TokenStreamType.STANDARD,
			TokenStreamType.LOWERCASE);

		// Rows follow ContentIndexableFieldType ordinals. SEGMENT yields three fields (word and
		// full tokenized fields plus a numeric length), TERMINOLOGY two, and every other set type
		// one. A type never passed to set keeps a null row, and fill throws NullPointerException
		// if the map contains it.
		BUILDERS = new IFieldBuilder[ContentIndexableFieldType.values().length][];

		set(
			ContentIndexableFieldType.STORE,
			(r, v) -> stored(name(r), v));
		set(
			ContentIndexableFieldType.SORT,
			(r, v) -> binary(name(r), ICUHelper.getCollationKey(locale(r), v)));
		set(
			ContentIndexableFieldType.CHECKSUM,
			(r, v) -> tokenized(name(r), v, light));
		set(
			ContentIndexableFieldType.SEGMENT,
			(r, v) -> tokenized(name(r, segmentWordCode), v, light),
			(r, v) -> tokenized(name(r, segmentFullCode), v, light),
			(r, v) -> numeric(name(r, lengthCommand), v.length()));
		set(
			ContentIndexableFieldType.CONCORDANCE,
			(r, v) -> tokenized(name(r, concordanceCode), v, heavy));
		set(
			ContentIndexableFieldType.TERMINOLOGY,
			(r, v) -> tokenized(name(r, termExactCode), v, light),
			(r, v) -> tokenized(name(r, termFuzzyCode), v, light));
		set(
			ContentIndexableFieldType.SUBSEGMENT,
			(r, v) -> tokenized(name(r, subsegmentCode), v, light));
	}

	/**
	 * Collation key bytes stored as sorted doc values make sorting on this field follow the
	 * locale's collation order.
	 */
	private static IndexableField binary(String name, BytesRef value) {
		return new SortedDocValuesField(name, value);
	}

	private static com.ibm.icu.util.ULocale locale(ReusableComponents r) {
		FieldNameIterator ite = r.iterator();
		// The position is saved and restored so that reading the locale from the start does not
		// move the tail used by names built afterwards.
		int pos = ite.getPosition();
		ite.reset();
		StringBuilder builder = ite.getBuilder();
		builder.setLength(0);
		ite.nextLocale(builder);
		ICUHelper.foldLocale(builder);
		ite.setPosition(pos);

		com.ibm.icu.util.ULocale locale = new com.ibm.icu.util.ULocale(builder.toString());

		return locale;
	}

	/**
	 * NONE skips the formatter and uses toString; any other action resets the shared formatter and
	 * applies the action to the value's text.
	 */
	private static String formatValue(ReusableComponents rc, TextFormatter.FormatAction action, Object val) {
		if (action == TextFormatter.FormatAction.NONE) {
			return val.toString();
		}

		TextFormatter formatter = rc.formatter();

		return formatter.reset().add(val.toString(), action).toText();
	}

	/**
	 * Adds fields to list in actionMap iteration order; for example, {SEGMENT→NONE, STORE→NONE}
	 * with value "hello" formats once and adds four fields, including a numeric length of 5.
	 */
	public static void fill(
		List<IndexableField> list,
		Map<ContentIndexableFieldType, TextFormatter.FormatAction> actionMap,
		boolean keep,
		String field,
		Object value) {
		// The components are closed when fill returns or throws, after every builder using them
		// has run.
		try (ReusableComponents rc = ReusableComponents.instance()) {
			loadField(rc, field, keep);

			String[] formatted = new String[TextFormatter.FormatAction.values().length];

			Set<Entry<ContentIndexableFieldType, TextFormatter.FormatAction>> actions = actionMap.entrySet();

			for (Entry<ContentIndexableFieldType, FormatAction> entry : actions) {
				int typeIndex = entry.getKey().ordinal();
				int actionIndex = entry.getValue().ordinal();

				// Formatted text is cached by action ordinal, so types sharing an action format
				// the value only once.
				if (formatted[actionIndex] == null) {
					formatted[actionIndex] = formatValue(rc, entry.getValue(), value);
				}

				for (IFieldBuilder fieldBuilder : BUILDERS[typeIndex]) {
					list.add(fieldBuilder.build(rc, formatted[actionIndex]));
				}
			}
		}
	}

	private static void loadField(ReusableComponents rc, String field, boolean keep) {
		FieldNameIterator ite = rc.iterator().text(field);

		// A name whose iterator does not report a locale is rejected with an
		// IllegalArgumentException that has no message.
		if (!ite.isLocale()) {
			throw new IllegalArgumentException();
		}

		// When keep is false the iterator skips ahead once, so tails used for names begin after
		// that point; locale() still reads from the start.
		if (!keep) {
			ite.skip();
		}
	}

	/**
	 * Keeps norms, term frequencies and positions; only the concordance builder uses this type.
	 */
	private static FieldType initHeavyTokenized() {
		FieldType ft = new FieldType();
		ft.setStored(false);
		ft.setTokenized(true);
		ft.setOmitNorms(false);
		ft.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS);
		ft.freeze();

		return ft;
	}

	/**
	 * Indexes documents only, with norms omitted and no frequencies or positions recorded.
	 */
	private static FieldType initLightTokenized() {
		FieldType ft = new FieldType();
		ft.setStored(false);
		ft.setTokenized(true);
		ft.setOmitNorms(true);
		ft.setIndexOptions(IndexOptions.DOCS);
		ft.freeze();

		return ft;
	}

	private static String name(ReusableComponents rc) {
		return rc.iterator().tail();
	}

	/**
	 * The name is the type code followed by the iterator's tail, added without checks.
	 */
	private static String name(ReusableComponents rc, long num) {
		return rc.builder()
			.reset()
			.addTypes(num)
			.addUnchecked(rc.iterator().tail())
			.toText();
	}

	private static String name(ReusableComponents rc, String prefix) {
		FieldNameBuilder result = rc.builder()
			.reset()
			.addCommand(prefix)
			.separate();
		// The tail is written straight into the builder's internal buffer after the command and
		// separator.
		rc.iterator().tail(result.internal());

		return result.toText();
	}

	private static IndexableField numeric(String name, long value) {
		return new NumericDocValuesField(name, value);
	}

	private static final void set(ContentIndexableFieldType type, IFieldBuilder... builders) {
		BUILDERS[type.ordinal()] = builders;
	}

	private static IndexableField stored(String name, String value) {
		return new StoredField(name, value);
	}

	private static IndexableField tokenized(String name, String value, FieldType type) {
		return new Field(name, value, type);
	}

	@FunctionalInterface
	interface IFieldBuilder {
		IndexableField build(ReusableComponents r, String value);
	}
}
