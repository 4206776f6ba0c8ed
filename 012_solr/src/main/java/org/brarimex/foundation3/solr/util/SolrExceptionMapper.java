/*
 * Passes SolrUpdateProcessorException data through a Solr response as plain values. On the writing
 * side, each exception becomes a NamedList of timestamp, collection, count and "class:message"
 * text, appended under "updateExceptions". On the reading side, makeExceptionsFromResponse turns
 * that list back into exceptions and, where it can, rebuilds the cause reflectively. The two
 * private addException overloads write and read the same four keys.
 */
package org.brarimex.foundation3.solr.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.apache.solr.response.SolrQueryResponse;
import org.brarimex.foundation3.solr.model.update.SolrUpdateProcessorException;

@Deprecated
public class SolrExceptionMapper {

	public static final String COLLECTION = "collection";

	public static final String COLON = ":";

	public static final String COUNT = "count";

	public static final String EXCEPTION = "exception";

	public static final String TIMESTAMP = "timestamp";

	public static final String UPDATE_EXCEPTIONS = "updateExceptions";

	public static void addExceptionToSolrQueryResponse(SolrQueryResponse res, SolrUpdateProcessorException exception) {
		List<Object> excList = (List<Object>) res.getValues().get(UPDATE_EXCEPTIONS);
		// An existing list is reused, so new exceptions are added to it.
		if (excList == null) {
			excList = new ArrayList<>();
			res.add(UPDATE_EXCEPTIONS, excList);
		}
		addException(excList, exception);
	}

	public static boolean hasUpdateException(NamedList<Object> response) {

		// True as soon as the key exists, even for an empty list, for which
		// makeExceptionsFromResponse returns null.
		return response.get(UPDATE_EXCEPTIONS) != null ? true : false;
	}

	public static List<SolrUpdateProcessorException> makeExceptionsFromResponse(NamedList<Object> response) {

		if (response == null) {
			return null;
		}

		List<?> list = (List<?>) response.get(UPDATE_EXCEPTIONS);
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}

		List<SolrUpdateProcessorException> exceptions = new ArrayList<>(list.size());

		for (Object o : list) {
			if (o instanceof NamedList<?>) {
				NamedList<?> value = (NamedList<?>) o;
				addException(exceptions, value);
			}
		}

		return exceptions;
	}

	private static void addException(List<Object> list, SolrUpdateProcessorException e) {

		NamedList<Object> result = new SimpleOrderedMap<Object>();
		result.add(TIMESTAMP, e.getTimestamp());
		result.add(COLLECTION, e.getCollectionName());
		result.add(COUNT, e.getCount());
		Throwable cause = e.getCause();
		// For example, a cause of type java.lang.IllegalStateException with message "bad" gives
		// "java.lang.IllegalStateException:bad"; a null message becomes the text "null".
		String str = cause == null ? null
				: cause.getClass().getName().concat(COLON).concat(String.valueOf(cause.getMessage()));
		result.add(EXCEPTION, str);

		list.add(result);
	}

	private static void addException(List<SolrUpdateProcessorException> exceptions, NamedList<?> value) {

		Object obj = value.get(COUNT);
		long count = 0L;
		if (obj != null) {
			// Count and timestamp are parsed from their string form, so both a Long and a numeric
			// string are accepted, and a missing key gives 0.
			count = Long.parseLong(obj.toString());
		}

		obj = value.get(TIMESTAMP);
		long timestamp = 0L;
		if (obj != null) {
			timestamp = Long.parseLong(obj.toString());
		}

		obj = value.get(COLLECTION);
		String collection = null;
		if (obj != null) {
			collection = obj.toString();
		}

		Exception cause = null;

		obj = value.get(EXCEPTION);
		if (obj != null) {
			String str = value.get(EXCEPTION).toString();
			// The text is split at every colon, so the cause is only rebuilt when exactly one
			// colon occurs. For example, "java.lang.IllegalStateException:bad" becomes new
			// IllegalStateException("bad"). A message with a colon in it, or an empty message
			// (split drops the trailing empty part), falls back to a plain Exception holding the
			// whole text.
			String[] temp = str.split(COLON);
			if (temp != null && temp.length == 2) {
				try {
					Class<?> clazz = Class.forName(temp[0].trim());
					Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
					cause = (Exception) constructor.newInstance(temp[1].trim());
				} catch (Exception e) {
					cause = new Exception(str);
				}
			} else {
				cause = new Exception(str);
			}
		}

		exceptions.add(new SolrUpdateProcessorException(collection, timestamp, count, cause));
	}
}
