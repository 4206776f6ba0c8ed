/*
 * Maps any key to one shard name by hashing its string form with murmur3 and splitting the signed
 * 32-bit hash range into contiguous slices, one per shard. The names are sorted first, so the same
 * set of names always gives the same mapping whatever order the collection has.
 */
package org.brarimex.foundation3.solr.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.common.util.Hash;

public class RouteResolver {
	public static RouteResolver newInstance(Collection<String> shards) {
		if (CollectionUtils.isEmpty(shards)) {
			throw new IllegalArgumentException();
		}

		final String[] values = new String[shards.size()];
		int i = 0;

		for (final String val : shards) {
			if (StringUtils.isEmpty(val)) {
				throw new IllegalArgumentException();
			}

			values[i] = val;
			i++;
		}

		Arrays.sort(values);

		// With 2 shards, step is 2147483647 and mod is 1, so the first slice gets one extra hash
		// value; the slices together span 0xFFFFFFFF.
		final long step = 0xFFFFFFFFL / values.length;
		final int mod = (int) (0xFFFFFFFFL % values.length);

		return new RouteResolver(values, step, mod);
	}

	private final int _mod;

	private final long _step;

	private final String[] _values;

	public RouteResolver(String[] values, long step, int mod) {
		_values = values;
		_step = step;
		_mod = mod;
	}

	public String resolve(Object obj) {
		return internalResolve(obj.toString());
	}

	public Set<String> resolveArgs(Object... col) {
		return resolveArray(col);
	}

	public Set<String> resolveArray(Object[] col) {
		final Set<String> result = new HashSet<String>();

		for (final Object obj : col) {
			result.add(internalResolve(obj.toString()));
		}

		return result;
	}

	public Set<String> resolveCollection(Collection<?> col) {
		final Set<String> result = new HashSet<String>();

		for (final Object obj : col) {
			result.add(internalResolve(obj.toString()));
		}

		return result;
	}

	String find(int h) {
		// The slice bounds add up to step times count plus mod, so the last bound is
		// Integer.MAX_VALUE and the loop always ends by the last index. With 2 shards, c is 0
		// after index 0 and MAX_VALUE after index 1, so hashes up to 0 map to the first name.
		long c = Integer.MIN_VALUE;

		for (int i = 0;; i++) {
			c = c + _step + (i < _mod ? 1 : 0);

			if (h <= c) {
				return _values[i];
			}
		}
	}

	String internalResolve(String obj) {
		final int h = Hash.murmurhash3_x86_32(obj, 0, obj.length(), 0);

		return find(h);
	}
}
