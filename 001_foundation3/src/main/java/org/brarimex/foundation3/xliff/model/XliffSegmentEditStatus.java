/*
 * Lists three segment edit statuses, each with a string value that toString() also returns, and
 * finds a constant by that string through a map filled once when the enum loads.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.HashMap;
import java.util.Map;

public enum XliffSegmentEditStatus {

    MODIFIED("modified"), AUTO_PROPAGATED("autopropagated"), LEVERAGED("leveraged");

    private static final Map<String, XliffSegmentEditStatus> VALUES = new HashMap<String, XliffSegmentEditStatus>();

    /**
     * Returns null for any string that matches no value, null included.
     */
    public static XliffSegmentEditStatus get(String status) {
        return VALUES.get(status);
    }

    static {
        // VALUES is declared above this block, so the map already exists when the loop fills it.
        for (XliffSegmentEditStatus status : values()) {
            VALUES.put(status.value(), status);
        }
    }

    private String _value;

    XliffSegmentEditStatus(String value) {
        _value = value;
    }

    @Override
    public String toString() {
        return value();
    }

    public String value() {
        return _value;
    }
}
