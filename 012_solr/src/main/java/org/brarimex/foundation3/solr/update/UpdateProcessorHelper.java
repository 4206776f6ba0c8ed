/*
 * Static helpers that read and write Solr documents and configuration lists during update chains.
 * The typed getters accept a document, NamedList, SolrDocument, input field or plain value. They
 * recurse until a scalar remains and give null, -1 or false when it is absent or unparsable. The
 * field writers create the field on demand, then set, default or accumulate values, converting
 * through the schema type where asked. The deprecated functions are value processors for
 * addProcessedValue, and each calls toString on its input.
 */
package org.brarimex.foundation3.solr.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.solr.util.ReusableComponents;
import org.brarimex.foundation3.solr.util.TextFormatter;
import org.brarimex.foundation3.solr.util.UniqueIdentifier;

/**
 * This is the helper class to perform the update in the chains.
 *
 */
class UpdateProcessorHelper {
	/**
	 * Returns the text after the CLEAN format action; the ReusableComponents instance is closed
	 * after every call.
	 */
	@Deprecated
	static final Function<Object, Object> CLEAN_FUNCTION = new Function<Object, Object>() {
		@Override
		public Object apply(Object val) {
			try (ReusableComponents r = ReusableComponents.instance()) {
				return r.formatter().add(val.toString(), TextFormatter.FormatAction.CLEAN).toText();
			}
		}
	};

	@Deprecated
	static final Function<Object, Object> FORM_FUNCTION = new Function<Object, Object>() {
		@Override
		public Object apply(Object val) {
			return val.toString();
		}
	};

	/**
	 * Gives the length of the cleaned internal form, not of the cleaned text.
	 */
	@Deprecated
	static final Function<Object, Object> LENGTH_FUNCTION = new Function<Object, Object>() {
		@Override
		public Object apply(Object val) {
			try (ReusableComponents r = ReusableComponents.instance()) {
				return r.formatter().add(val.toString(), TextFormatter.FormatAction.CLEAN).internal().length();
			}
		}
	};

	/**
	 * Like CLEAN_FUNCTION but applies the FORMAT action.
	 */
	@Deprecated
	static final Function<Object, Object> RAW_FUNCTION = new Function<Object, Object>() {
		@Override
		public Object apply(Object val) {
			try (ReusableComponents r = ReusableComponents.instance()) {
				return r.formatter().add(val.toString(), TextFormatter.FormatAction.FORMAT).toText();
			}
		}
	};

	/**
	 * Turns a value into an iterator for comparison. An input field is unwrapped, an Iterable
	 * yields its elements, and a scalar yields itself once. Null and the empty string yield
	 * nothing, so both compare equal to an empty list.
	 */
	private static Iterator<?> getIterator(final Object value) {
		if (value instanceof SolrInputField) {
			return getIterator(((SolrInputField) value).getValue());
		}

		if (value instanceof Iterable) {
			return ((Iterable<?>) value).iterator();
		}

		return new Iterator<Object>() {
			boolean _flag = value != null && !"".equals(value);

			@Override
			public boolean hasNext() {
				return _flag;
			}

			@Override
			public Object next() {
				_flag = false;
				return value;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Flattens nested Iterables and appends each non-null, non-empty element after converting it
	 * with the schema type of the field's own name. Conversions that return null are dropped.
	 */
	static void addNativeToSif(final SolrQueryRequest req, SolrInputField sif, Object val) {
		if (val == null) {
			return;
		}

		if (val instanceof Iterable) {
			for (Object o : (Iterable<?>) val) {
				addNativeToSif(req, sif, o);
			}
		} else if ("".equals(val) == false) {
			val = toNative(req, sif.getName(), val);
			if (val != null) {
				sif.addValue(val);
			}
		}
	}

	/**
	 * Method to add processed value. Do nothing if field is not configured.
	 */
	@Deprecated
	static void addProcessedValue(final SolrInputDocument doc, final String contextValue,
			final SolrInputField temp, final StringBuilder builder, final FieldNameTool tool, final Object value, 
			final Function<Object, Object> processor) {
		// temp is a scratch holder cleared before each use, and the tool is called only when at
		// least one processed value survived.
		if (tool.isNone() == false) {
			temp.setValue(null);

			addProcessedValue(builder, temp, value, processor);

			if (temp.getValueCount() != 0) {
				tool.setField(doc, builder, contextValue, temp.getValue());
			}
		}
	}

	/**
	 * Recursive method to add processed values in the input field.
	 */
	@Deprecated
	static void addProcessedValue(StringBuilder builder, SolrInputField sif, Object val, 
			final Function<Object, Object> processor) {
		if (val == null) {
			return;
		}

		if (val instanceof Iterable) {
			for (Object o : (Iterable<?>) val) {
				addProcessedValue(builder, sif, o, processor);
			}
		} else {
			// The processor may return null to drop a value.
			val = processor.apply(val);

			if (val != null) {
				sif.addValue(val);
			}
		}
	}

	/**
	 * The empty string stands for no value here, which getIterator and addNativeToSif also skip.
	 */
	static void clearIfEmpty(SolrInputField sif) {
		if (sif.getValueCount() == 0) {
			sif.setValue("");
		}
	}

	/**
	 * Replaces any existing values, creating the field if it is absent.
	 */
	static SolrInputField field(SolrInputDocument doc, String name, Object val) {
		SolrInputField sif = doc.getField(name);
		if (sif == null) {
			sif = new SolrInputField(name);
			doc.put(name, sif);
		}
		sif.setValue(val);
		return sif;
	}

	/**
	 * Compares element by element in order and requires both sides to run out together. For
	 * example, ["a","b"] against "a" fails because "b" remains, while null against "" is equal.
	 * equals is used, so Integer 1 differs from Long 1.
	 */
	static boolean fieldValuesEqual(Object obj1, Object obj2) {
		Iterator<?> ite1 = getIterator(obj1);
		Iterator<?> ite2 = getIterator(obj2);

		while (ite1.hasNext() && ite2.hasNext()) {
			if (ite1.next().equals(ite2.next()) == false) {
				return false;
			}
		}

		return (ite1.hasNext() == false) && (ite2.hasNext() == false);
	}

	/**
	 * name only selects a field from a container; the recursion then passes null so that nested
	 * containers are not searched again. Other values are parsed from text, so anything but "true"
	 * in any case gives false.
	 */
	static boolean getBoolValue(Object obj, final String name) {
		if (obj == null) {
			return false;
		}

		if (name != null) {
			if (obj instanceof SolrInputDocument) {
				return getBoolValue(((SolrInputDocument) obj).getField(name), null);
			}
			if (obj instanceof NamedList) {
				return getBoolValue(((NamedList<?>) obj).get(name), null);
			}
			if (obj instanceof SolrDocument) {
				return getBoolValue(((SolrDocument) obj).getFieldValue(name), null);
			}
		}

		if (obj instanceof SolrInputField) {
			return getBoolValue(((SolrInputField) obj).getValue(), null);
		}

		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}

		try {
			return Boolean.parseBoolean(obj.toString());
		} catch (Exception e) {
			return false;
		}
	}

	static String getCollectionName(SolrQueryRequest req) {
		// try the collection name of the core descriptor first
		String result = req.getCore().getCoreDescriptor().getCollectionName();

		if (StringUtils.isEmpty(result)) {
			// fall back to the core name
			result = req.getCore().getName();
		}

		return result;
	}

	/**
	 * When _context_ holds a Map, its first value is taken. Anything that is not a NamedList
	 * yields a new empty list, so callers never get null.
	 */
	static NamedList<Object> getContext(final SolrInputDocument doc) {
		NamedList<Object> context = null;

		Object contextObj = doc.getFieldValue("_context_");

		if (contextObj instanceof Map) {
			contextObj = ((Map<?, ?>) contextObj).values().iterator().next();
		}

		if (contextObj instanceof NamedList<?>) {
			context = (NamedList<Object>) contextObj;
		}

		if (context == null) {
			context = new NamedList<Object>();
		}

		return context;
	}

	/**
	 * -1 marks a missing or unparsable value. Numbers are truncated, so 2.9 gives 2. search relies
	 * on -1 to set rows to 0 and to leave start unset.
	 */
	static int getIntValue(Object obj, final String name) {
		if (obj == null) {
			return -1;
		}

		if (name != null) {
			if (obj instanceof SolrInputDocument) {
				return getIntValue(((SolrInputDocument) obj).getField(name), null);
			}
			if (obj instanceof NamedList) {
				return getIntValue(((NamedList<?>) obj).get(name), null);
			}
			if (obj instanceof SolrDocument) {
				return getIntValue(((SolrDocument) obj).getFieldValue(name), null);
			}
		}

		if (obj instanceof SolrInputField) {
			return getIntValue(((SolrInputField) obj).getValue(), null);
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}

		try {
			return Integer.parseInt(obj.toString());
		} catch (Exception e) {
			return -1;
		}
	}

	static Locale getLocaleValue(Object obj, final String name) {
		String str = getStringValue(obj, name);
		if (str != null) {
			try {
				return Locale.makeLocale(str);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Removes every entry named name from args, so a second call finds nothing. The entries merge
	 * into one map: a NamedList maps each key to its value text, and a List maps each element's
	 * text to itself. Later keys overwrite earlier ones.
	 */
	static Map<String, String> getMapping(final NamedList<Object> args, final String name) {
		Map<String, String> map = new HashMap<String, String>();

		if (args == null) {
			return map;
		}

		List<Object> m = args.removeAll(name);
		if (m == null) {
			return map;
		}

		for (Object object : m) {
			if (object instanceof NamedList) {
				@SuppressWarnings("unchecked")
				NamedList<Object> named = (NamedList<Object>) object;
				for (Iterator<?> iterator = named.iterator(); iterator.hasNext();) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
					map.put(entry.getKey(), entry.getValue().toString());
				}
			} else if (object instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) object;
				for (Object entry : list) {
					String str = entry.toString();
					map.put(str, str);
				}
			}
		}

		return map;
	}

	/**
	 * Uses the same lookup as getIntValue but returns the final value's toString, or null when it
	 * is absent.
	 */
	static String getStringValue(Object obj, final String name) {
		if (obj == null) {
			return null;
		}

		if (name != null) {
			if (obj instanceof SolrInputDocument) {
				return getStringValue(((SolrInputDocument) obj).getField(name), null);
			}
			if (obj instanceof NamedList) {
				return getStringValue(((NamedList<?>) obj).get(name), null);
			}
			if (obj instanceof SolrDocument) {
				return getStringValue(((SolrDocument) obj).getFieldValue(name), null);
			}
		}

		if (obj instanceof SolrInputField) {
			return getStringValue(((SolrInputField) obj).getValue(), null);
		}

		return obj.toString();
	}

	/**
	 * A parse failure yields null, the same as an absent value.
	 */
	static UniqueIdentifier getUniqueIdentifierValue(Object obj, final String name) {
		String str = getStringValue(obj, name);
		if (str != null) {
			try {
				return UniqueIdentifier.newInstance().set(str);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	static boolean hasValues(SolrInputField sif) {
		return sif == null ? false : sif.getValueCount() > 0;
	}

	/**
	 * def is set only when the field has no values, so existing values are kept.
	 */
	static SolrInputField initField(SolrInputDocument doc, String name, Object def) {
		SolrInputField sif = doc.getField(name);

		if (sif == null) {
			sif = new SolrInputField(name);
			doc.put(name, sif);
		}

		if (sif.getValueCount() == 0) {
			sif.setValue(def);
		}

		return sif;
	}

	/**
	 * Returns the field's value list, or a new empty list when it has none, after setting it as
	 * the field's value.
	 */
	static List<Object> initListField(SolrInputDocument doc, String name) {
		SolrInputField sif = doc.getField(name);

		if (sif == null) {
			sif = new SolrInputField(name);
			doc.put(name, sif);
		}

		@SuppressWarnings("unchecked")
		List<Object> values = (List<Object>) sif.getValues();

		if (values == null) {
			values = new ArrayList<Object>(3);
		}

		sif.setValue(values);

		return values;
	}

	/**
	 * The conversion is whatever toNativeType of that schema field's type does.
	 */
	static Object toNative(SolrQueryRequest req, String name, Object obj) {
		return req.getSchema().getField(name).getType().toNativeType(obj);
	}
}
