/*
 * Keeps one lazily built set of field-name helpers per thread, reached through instance(), which
 * also resets whatever was handed out before. get builds a component on first request from the
 * supplier list and sets its bit in _mask. init resets and close closes only the components whose
 * bit is set, and close then clears the mask. So a caller takes instance(), uses the accessors,
 * and calls close when done.
 */
package org.brarimex.foundation3.solr.util;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.brarimex.foundation3.solr.IReusable;

public class ReusableComponents implements Closeable {

	private static final List<Supplier<Object>> BUILDERS;
	private static final int BUILDER_ID = 0;
	private static final int FORMATTER_ID = 2;
	private static final int ITERATOR_ID = 1;
	private static final int SIZE = 3;
	static {
		BUILDERS = new ArrayList<Supplier<Object>>(SIZE);
		// Each add inserts at an index no larger than the list's current size, so these calls must
		// run in id order 0, 1, 2.
		BUILDERS.add(BUILDER_ID, () -> FieldUtils.newBuilder());
		BUILDERS.add(ITERATOR_ID, () -> FieldUtils.newIterator());
		BUILDERS.add(FORMATTER_ID, () -> FieldUtils.newTextFormatter());
	}

	/**
	 * Each thread gets its own instance, so the components are never shared between threads; clear
	 * drops the current thread's instance.
	 */
	private static final ThreadLocal<ReusableComponents> THREAD_LOCAL = new ThreadLocal<ReusableComponents>();

	public static void clear() {
		THREAD_LOCAL.remove();
	}

	public static ReusableComponents instance() {
		ReusableComponents cache = THREAD_LOCAL.get();

		if (cache == null) {
			cache = new ReusableComponents();

			THREAD_LOCAL.set(cache);
		}

		cache.init();

		return cache;
	}

	private final Object[] _components = new Object[SIZE];

	private int _mask = 0;

	private ReusableComponents() {

	}

	public FieldNameBuilder builder() {
		return (FieldNameBuilder) get(BUILDER_ID);
	}

	@Override
	public void close() {
		if (_mask != 0) {
			for (int i = 0; i < SIZE; i++) {
				// Bit i set means component i was handed out since the last close.
				if ((_mask & (1 << i)) != 0) {
					((IReusable) _components[i]).close();
				}
			}

			_mask = 0;
		}
	}

	public TextFormatter formatter() {
		return (TextFormatter) get(FORMATTER_ID);
	}

	public FieldNameIterator iterator() {
		return (FieldNameIterator) get(ITERATOR_ID);
	}

	Object get(int id) {
		if (_components[id] == null) {
			_components[id] = BUILDERS.get(id).get();
		}

		// For example, id 2 sets bit 4, so close and init treat the formatter as in use.
		_mask = _mask | (1 << id);

		return _components[id];
	}

	void init() {
		if (_mask != 0) {
			for (int i = 0; i < SIZE; i++) {
				if ((_mask & (1 << i)) != 0) {
					((IReusable) _components[i]).reset();
				}
			}
		}
	}
}
