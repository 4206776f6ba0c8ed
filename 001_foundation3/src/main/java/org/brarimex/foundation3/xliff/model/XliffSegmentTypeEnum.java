/*
 * Names two segment types, FULL and SEGMENTED, with no further data.
 */
package org.brarimex.foundation3.xliff.model;

public enum XliffSegmentTypeEnum {
    FULL, SEGMENTED
}
