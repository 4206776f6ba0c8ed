package org.brarimex.foundation3.core.diff;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Bean-style adapter over {@link DiffMatchPatch}.
 */
public class DiffMatchPatch2 {

    /**
     * One diff operation: the kind and the text it covers.
     */
    public static class Diff {

        private final DiffMatchPatch.Diff _diff;

        Diff(DiffMatchPatch.Diff diff) {
            _diff = diff;
        }

        public DiffMatchPatch.Operation getOperation() {
            return _diff.operation;
        }

        public String getText() {
            return _diff.text;
        }

        @Override
        public String toString() {
            return _diff.toString();
        }
    }

    private final DiffMatchPatch _diffMatchPatch = new DiffMatchPatch();

    /**
     * @param timeout
     *            seconds a diff may take; zero or less means no limit.
     */
    public void setDiffTimeout(float timeout) {
        _diffMatchPatch.Diff_Timeout = timeout;
    }

    public List<Diff> diffMain(String oldText, String newText, boolean checkLines) {
        List<Diff> diffs = new ArrayList<Diff>();
        for (DiffMatchPatch.Diff diff : _diffMatchPatch.diff_main(oldText, newText, checkLines)) {
            diffs.add(new Diff(diff));
        }
        return diffs;
    }

    /**
     * Reduces the number of edits by eliminating semantically trivial equalities; changes the list in place.
     */
    public void diffCleanupSemantic(List<Diff> diffs) {
        LinkedList<DiffMatchPatch.Diff> raw = new LinkedList<DiffMatchPatch.Diff>();
        for (Diff diff : diffs) {
            raw.add(diff._diff);
        }
        _diffMatchPatch.diff_cleanupSemantic(raw);
        diffs.clear();
        for (DiffMatchPatch.Diff diff : raw) {
            diffs.add(new Diff(diff));
        }
    }
}
