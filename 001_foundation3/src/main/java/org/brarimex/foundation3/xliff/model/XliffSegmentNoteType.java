/*
 * Enumerates four segment note types, each carrying the lowercase attribute string that
 * segmentNoteType() returns.
 */
package org.brarimex.foundation3.xliff.model;

public enum XliffSegmentNoteType {

    REVIEW("review"), QUESTION("question"), IMPORTANT("important"), TRANSLATION("translation");

    private String _noteType;

    XliffSegmentNoteType(String noteType) {
        _noteType = noteType;
    }

    public String segmentNoteType() {
        return _noteType;
    }
}
