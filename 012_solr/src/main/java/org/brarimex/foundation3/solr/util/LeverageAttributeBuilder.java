/*
 * Builds the packed attribute string that LeverageAttributeParser reads. Attributes are joined by
 * '°'; each one is its name followed by its values, and each value is prefixed by '¤'. Values have
 * '¤', '°' and backslash escaped with a backslash, but names are written as given. add("lang",
 * "en", "de") then add("x") builds "lang¤en¤de°x"; an attribute with no values is just its name.
 */
package org.brarimex.foundation3.solr.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

public class LeverageAttributeBuilder {

    public static LeverageAttributeBuilder newInstance() {
        return new LeverageAttributeBuilder();
    }

    /**
     * Sorted once at class load, so StrUtil.escape gets them in ascending order.
     */
    private static final char[] CHARS_TO_ESCAPE =
            { '\u00a4', '\u00b0', '\\' };

    private static final int DEFAULT_CAPACITY = 256;

    static {
        Arrays.sort(CHARS_TO_ESCAPE);
    }

    private final StringBuilder _builder;

    /**
     * Suppresses the '°' separator before the first attribute.
     */
    private boolean _first = true;

    private LeverageAttributeBuilder() {
        _builder = new StringBuilder(DEFAULT_CAPACITY);
    }

    public LeverageAttributeBuilder add(final String fieldName,
            final String... values) {
        return add(fieldName, Arrays.asList(values).iterator());
    }

    public LeverageAttributeBuilder add(final String attrName,
            final Iterator<String> iterator) {
        Objects.requireNonNull(attrName);
        Objects.requireNonNull(iterator);

        if (!_first) {
            _builder.append('\u00b0');
        } else {
            _first = false;
        }

        _builder.append(attrName);

        while (iterator.hasNext()) {
            _builder
                    .append('\u00a4')
                    .append(StrUtil.escape(iterator.next(),
                        CHARS_TO_ESCAPE,
                        '\\'));
        }

        return this;
    }

    public String build() {
        return _builder.toString();
    }
}
