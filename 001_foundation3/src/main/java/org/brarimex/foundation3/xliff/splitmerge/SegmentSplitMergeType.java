/*
 * Maps the names used for split and merge operations to constants; getType compares each
 * constant's name with equals and returns null for an unknown or null name.
 */
package org.brarimex.foundation3.xliff.splitmerge;

/**
 * Types of segment split/merge.
 */

public enum SegmentSplitMergeType {
    SPLIT("split"), MERGE("merge"), MERGE_PARAGRAPH("mergeParagraph");
    private String _type;

    public static SegmentSplitMergeType getType(String type) {
        for (SegmentSplitMergeType value : values()) {
            if (value.getType().equals(type)) {
                return value;
            }
        }
        return null;
    }

    private SegmentSplitMergeType(String type) {
        _type = type;
    }

    public String getType() {
        return _type;
    }
}
