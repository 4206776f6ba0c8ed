package org.brarimex.foundation3.core.utils;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A thread-safe pool of reusable instances of one class. Instances are made with the class's
 * no-argument constructor when no free one is left.
 *
 * @param <T>
 *            type of the pooled objects.
 */
public class ObjectPool<T> {

    private final Class<T> _type;

    private final Deque<T> _free = new ArrayDeque<T>();

    public ObjectPool(Class<T> type) {
        _type = type;
    }

    /**
     * @return a free instance, or a new one when none is free.
     */
    public T getInstance() {
        synchronized (_free) {
            if (!_free.isEmpty()) {
                return _free.pop();
            }
        }
        try {
            return _type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(String.format(Messages.getString("ObjectPool.0"), _type.getName()), e); //$NON-NLS-1$
        }
    }

    /**
     * Gives an instance back to the pool; null is ignored.
     */
    public void freeInstance(T instance) {
        if (instance != null) {
            synchronized (_free) {
                _free.push(instance);
            }
        }
    }
}
