/*
 * Indexes a string alongside an ICU collation key so that documents sort in locale-aware order.
 * init reads the collator settings (offset, strength, decomposition, shifted alternates, lower
 * case first, numeric collation, case level) from the field type attributes. createFields then
 * adds the normal field plus a doc-values field holding the key bytes, which sorting and
 * uninversion read. The collator locale comes from the field name through FieldUtils.extractLocale
 * with the configured offset, and sort values are marshalled as Base64.
 */
package org.brarimex.foundation3.solr.plugin;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RawCollationKey;
import com.ibm.icu.text.RuleBasedCollator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;
import org.apache.solr.response.TextResponseWriter;
import org.apache.solr.schema.FieldType;
import org.apache.solr.schema.IndexSchema;
import org.apache.solr.schema.SchemaField;
import org.apache.solr.uninverting.UninvertingReader.Type;
import org.brarimex.foundation3.solr.util.ComponentCache;
import org.brarimex.foundation3.solr.util.FieldUtils;

/**
 * This class produces and stores collation key in field for document.
 * 
 */
public class CodeEncodedCollationFieldType extends FieldType {
	public static final String CASE_ATTRIBUTE = "case";
	public static final String DECOMPOSITION_ATTRIBUTE = "decomposition";
	public static final Integer DEFAULT_OFFSET = 0;
	public static final String LOWER_ATTRIBUTE = "lower";
	public static final String NUMERIC_ATTRIBUTE = "numeric";
	public static final String OFFSET_ATTRIBUTE = "offset";
	public static final String SHIFT_ATTRIBUTE = "shift";
	public static final String STRENGTH_ATTRIBUTE = "strength";
	private static final String IDENTICAL = "identical";
	private static final String PRIMARY = "primary";
	private static final String QUATERNARY = "quaternary";
	private static final String SECONDARY = "secondary";
	private static final String TERTIARY = "tertiary";
	/**
	 * Passed with the field name to FieldUtils.extractLocale to pick the collator locale; it
	 * defaults to 0.
	 */
	private int _offset;
	/**
	 * Collator switches set once in init from boolean attributes, each false unless its attribute
	 * is given as true; _strength holds an ICU Collator strength constant.
	 */
	boolean _case;
	boolean _decomposition;
	boolean _lower;
	boolean _numeric;
	boolean _shift;
	int _strength;

	/**
	 * Performs no checks, so the base class validation of field options is skipped for fields of
	 * this type.
	 */
	@Override
	public void checkSchemaField(SchemaField field) {

	};

	@Override
	public List<IndexableField> createFields(SchemaField field, Object value) {
		// With doc values, one field is built by createField and a second doc-values field carries
		// the collation key, so sorting reads the key rather than the raw text.
		if (field.hasDocValues()) {
			List<IndexableField> fields = new ArrayList<IndexableField>();
			fields.add(createField(field, value));
			BytesRef bytes = getCollationKey(field.getName(), value.toString());
			// Multi-valued fields need SortedSet doc values, since Sorted doc values allow one
			// value per document; this matches getUninversionType.
			if (field.multiValued()) {
				fields.add(new SortedSetDocValuesField(field.getName(), bytes));
			}
			else {
				fields.add(new SortedDocValuesField(field.getName(), bytes));
			}
			return fields;
		}
		return Collections.singletonList(createField(field, value));
	}

	@Override
	public SortField getSortField(SchemaField field, boolean top) {
		return getStringSort(field, top);
	}

	@Override
	public Type getUninversionType(SchemaField sf) {
		if (sf.multiValued()) {
			return Type.SORTED_SET_BINARY;
		}
		return Type.SORTED;
	}

	@Override
	public Object marshalSortValue(Object value) {
		if (null == value) {
			return null;
		}
		// The key bytes may be a slice of a larger array, so only offset to offset+length is
		// copied before encoding; the result is a byte array of Base64 characters.
		BytesRef val = (BytesRef) value;
		return Base64.encodeBase64(Arrays.copyOfRange(val.bytes, val.offset, val.offset + val.length));
	}

	@Override
	public Object unmarshalSortValue(Object value) {
		if (null == value) {
			return null;
		}
		// A String is decoded as Base64 text; any other value is taken to be the Base64 byte array
		// that marshalSortValue produced.
		if (value.getClass().isAssignableFrom(String.class)) {
			String val = (String) value;
			byte[] bytes = Base64.decodeBase64(val);
			return new BytesRef(bytes);
		}
		byte[] val = (byte[]) value;
		return new BytesRef(Base64.decodeBase64(val));
	}

	@Override
	public void write(TextResponseWriter writer, String name, IndexableField field) throws IOException {
		// Responses show the stored original text, not the collation key.
		writer.writeStr(name, field.stringValue(), true);
	}

	/**
	 * Removing the attribute keeps it out of the arguments passed on to super.init.
	 */
	private String getAttributeValue(Map<String, String> args, String key, String defaultVal) {
		String arg = args.remove(key);
		return arg != null ? arg : defaultVal;
	}

	/**
	 * Only the opposite of the default, compared case-insensitively, changes the result: with
	 * default false, "TRUE" gives true while "yes" or "1" give false.
	 */
	private boolean getBoolAttributeValue(Map<String, String> args, String key, boolean defaultVal) {
		String arg = args.remove(key);
		if (arg != null) {
			if (String.valueOf(!defaultVal).equalsIgnoreCase(arg)) {
				return !defaultVal;
			}
			return defaultVal;
		}
		return defaultVal;
	}

	/**
	 * Fetches a collator through ComponentCache for the locale derived from the field name and
	 * _offset.
	 */
	private RuleBasedCollator getKey(String fieldName) {
		return ComponentCache.getRuleBasedCollator(FieldUtils.extractLocale(fieldName, _offset));
	}

	BytesRef getCollationKey(String fieldName, String text) {
		RuleBasedCollator coll = getKey(fieldName);
		// The settings are applied to the returned collator on every call, right before the key is
		// made, so the key reflects this field type's attributes.
		coll.setStrength(_strength);
		coll.setDecomposition(_decomposition ? Collator.CANONICAL_DECOMPOSITION : Collator.NO_DECOMPOSITION);
		coll.setAlternateHandlingShifted(_shift);
		coll.setLowerCaseFirst(_lower);
		coll.setNumericCollation(_numeric);
		coll.setCaseLevel(_case);
		RawCollationKey key = new RawCollationKey();
		coll.getRawCollationKey(text, key);
		// RawCollationKey may have a backing array longer than the key, so length is taken from
		// key.size; the array is referenced, not copied.
		BytesRef bytes = new BytesRef();
		bytes.bytes = key.bytes;
		bytes.offset = 0;
		bytes.length = key.size;
		return bytes;

	}

	@Override
	protected void init(IndexSchema schema, Map<String, String> args) {
		// A non-numeric offset makes parseInt throw NumberFormatException.
		_offset = Integer.parseInt(getAttributeValue(args, OFFSET_ATTRIBUTE, DEFAULT_OFFSET.toString()));
		// Strength names match case-insensitively, and a missing or unknown name falls back to
		// primary: "Tertiary" gives Collator.TERTIARY and "foo" gives Collator.PRIMARY.
		String strength = getAttributeValue(args, STRENGTH_ATTRIBUTE, PRIMARY);
		if (strength.equalsIgnoreCase(PRIMARY)) {
			_strength = Collator.PRIMARY;
		}
		else if (strength.equalsIgnoreCase(SECONDARY)) {
			_strength = Collator.SECONDARY;
		}
		else if (strength.equalsIgnoreCase(TERTIARY)) {
			_strength = Collator.TERTIARY;
		}
		else if (strength.equalsIgnoreCase(QUATERNARY)) {
			_strength = Collator.QUATERNARY;
		}
		else if (strength.equalsIgnoreCase(IDENTICAL)) {
			_strength = Collator.IDENTICAL;
		}
		else {
			_strength = Collator.PRIMARY;
		}
		_decomposition = getBoolAttributeValue(args, DECOMPOSITION_ATTRIBUTE, false);
		_shift = getBoolAttributeValue(args, SHIFT_ATTRIBUTE, false);
		_lower = getBoolAttributeValue(args, LOWER_ATTRIBUTE, false);
		_numeric = getBoolAttributeValue(args, NUMERIC_ATTRIBUTE, false);
		_case = getBoolAttributeValue(args, CASE_ATTRIBUTE, false);
		// Called last, after every attribute of this type has been removed from args.
		super.init(schema, args);
	}
}
