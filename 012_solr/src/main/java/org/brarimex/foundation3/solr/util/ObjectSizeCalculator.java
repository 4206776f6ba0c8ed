/*
 * Estimates the memory held by an object graph by walking every object reachable through instance
 * fields and array elements, counting each distinct object once by identity. Sizes follow a fixed
 * layout: 4-byte references, a 12-byte object header, a 16-byte array header, 8-byte alignment,
 * and 4-byte padding between superclass field groups. The walk is iterative: node() sizes one
 * object and pushes a Node holding its children, and calculateBytes keeps visiting the next child
 * of the top Node. The walk's state lives in instance fields, so one instance serves one
 * calculation at a time.
 */
package org.brarimex.foundation3.solr.util;

import com.google.common.collect.Sets;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Find out a size of memory which is used by some object.
 */
public class ObjectSizeCalculator {

    /**
     * Takes the leading digits of java.vm.version, so "17.0.2" reads as 17, and a version starting
     * with a non-digit throws NumberFormatException. Returns a calculator when the VM name has a
     * listed prefix, the data model is 64-bit or the version is below 17; otherwise throws
     * UnsupportedOperationException.
     */
    public static ObjectSizeCalculator newInstance() {
        final String vmName = System.getProperty("java.vm.name"); //$NON-NLS-1$
        final String dataModel = System.getProperty("sun.arch.data.model"); //$NON-NLS-1$

        String val = ""; //$NON-NLS-1$

        final String strVmVersion = System.getProperty("java.vm.version"); //$NON-NLS-1$

        for (final char sym : strVmVersion.toCharArray()) {
            if (sym < '0' || sym > '9') {
                break;
            }

            val += sym;
        }

        final int vmVersion = Integer.parseInt(val);

        if ((vmName != null && (vmName.startsWith("Java HotSpot(TM)") //$NON-NLS-1$
                || vmName.startsWith("OpenJDK")))//$NON-NLS-1$
                || "64".equals(dataModel) || vmVersion < 17) { //$NON-NLS-1$
            return new ObjectSizeCalculator();
        }

        throw new UnsupportedOperationException();
    }

    /**
     * array header layout: OOP for klass, int for length, alignment gap to 8 long boundary (4 for x32)
     */
    private final int ARRAY_HEADER = 16;

    /**
     * object header layout: OOP for klass
     */
    private final int OBJECT_HEADER = 12;

    /**
     * object size is a multiple of 64 bit words
     */
    private final int OBJECT_PADDING = 8;

    /**
     * fields layout is from superclass padded to OOP boundary
     */
    private final int SUPERCLASS_PADDING = 4;

    /**
     * Children of the object being sized, gathered by extract and turned into a Node at the end of
     * node().
     */
    private final List<Object> _buffer = new ArrayList<>();

    private long _size = 0;

    private final Stack<Node> _stack = new Stack<>();

    /**
     * Compares by identity, so objects that are equal but distinct are each counted.
     */
    private final Set<Object> _visited = Sets.newIdentityHashSet();

    ObjectSizeCalculator() {
    }

    /**
     * Formats calculateBytes with two decimals, dividing by 1024 while the value exceeds 1024, up
     * to G: 1536 bytes gives "1.50K". The decimal separator follows the default locale.
     */
    public String calculate(Object object) {
        float value = calculateBytes(object);
        char type = 'B';

        if (value > 1024) {
            value /= 1024;
            type = 'K';
        }
        if (value > 1024) {
            value /= 1024;
            type = 'M';
        }
        if (value > 1024) {
            value /= 1024;
            type = 'G';
        }

        return String.format("%.2f%s", value, type); //$NON-NLS-1$
    }

    /**
     * Depth-first walk from object: the top Node's next element is visited and its index advanced,
     * and the Node is popped once used up. The finally block clears the walk's state even after an
     * exception, so the instance can be reused.
     */
    public long calculateBytes(Object object) {
        try {
            _size = 0;

            node(object);

            while (!_stack.isEmpty()) {
                final Node node = _stack.peek();

                if (node.point >= node.array.length) {
                    _stack.pop();
                    continue;
                }

                node(node.array[node.point]);
                node.point++;
            }

            return _size;
        } finally {
            _stack.clear();
            _visited.clear();
            _buffer.clear();
        }
    }

    /**
     * Sums the declared instance fields of cls alone, counting each reference as 4 bytes. Non-null
     * referents not yet visited, of fields that can be made accessible, are queued in _buffer.
     */
    private long extract(Object object,
            Class<?> cls) {
        long length = 0L;

        for (final Field field : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                final Class<?> type = field.getType();

                // The field counts toward the size even when its referent cannot be read below.
                length += size(type);

                if (!type.isPrimitive()) {
                    try {
                        field.setAccessible(true);
                    } catch (final RuntimeException e) {
                        continue;
                    }

                    try {
                        final Object tempObj = field.get(object);

                        if (tempObj != null && !_visited.contains(tempObj)) {
                            _buffer.add(tempObj);
                        }
                    } catch (final IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        return length;
    }

    /**
     * Adds one object's size unless it is null or already visited. An int[10] costs padded(40, 16,
     * 8) = 56. A class with one int whose superclass has one byte has 4 + padded(1, 0, 4) = 8
     * field bytes, then padded(8, 12, 8) = 24.
     */
    private void node(Object object) {
        if (object == null || _visited.contains(object)) {
            return;
        }

        _visited.add(object);

        Class<?> cls = object.getClass();

        if (cls.isArray()) {
            final Class<?> type = cls.getComponentType();
            final int length = Array.getLength(object);

            _size += padded((length * size(type)), ARRAY_HEADER, OBJECT_PADDING);

            // Primitive arrays hold no references to follow, and an empty reference array pushes
            // nothing.
            if (!type.isPrimitive() && length > 0) {
                final Node node = new Node((Object[]) object);
                _stack.add(node);
            }
        } else {
            // _buffer is shared across calls, so it is cleared before this object's children are
            // gathered from its class and every superclass.
            _buffer.clear();

            long tempSize = extract(object, cls);

            cls = cls.getSuperclass();

            while (cls != null) {
                final long superSize = extract(object, cls);

                tempSize += padded(superSize, 0, SUPERCLASS_PADDING);

                cls = cls.getSuperclass();
            }

            _size += padded(tempSize, OBJECT_HEADER, OBJECT_PADDING);

            if (!_buffer.isEmpty()) {
                final Node node = new Node(_buffer.toArray());
                _stack.add(node);
            }
        }
    }

    /**
     * Rounds val plus header up to the next multiple of padding: padded(1, 12, 8) = 16.
     */
    private static long padded(long val,
            int header,
            int padding) {
        return ((val + header + padding - 1) / padding) * padding;
    }

    /**
     * References are counted as 4 bytes whatever the VM; primitives use their Java widths.
     */
    private static long size(Class<?> type) {
        if (!type.isPrimitive()) {
            return 4L;
        }

        if (type == boolean.class || type == byte.class) {
            return 1L;
        }

        if (type == char.class || type == short.class) {
            return 2L;
        }

        if (type == int.class || type == float.class) {
            return 4L;
        }

        if (type == long.class || type == double.class) {
            return 8L;
        }

        throw new RuntimeException();
    }

    /**
     * Cursor over one object's children: array holds them and point is the index of the next one
     * to visit.
     */
    static class Node {

        Object[] array;

        int point;

        public Node(Object[] object) {
            this.point = 0;
            this.array = object;
        }
    }
}
