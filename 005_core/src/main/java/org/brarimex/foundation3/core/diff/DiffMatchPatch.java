package org.brarimex.foundation3.core.diff;

/**
 * Diff, match and patch over plain text, as provided by the diff-match-patch library
 * ({@code Diff_Timeout}, {@code diff_main}, {@code diff_cleanupSemantic}, {@code Diff}, {@code Operation}).
 */
public class DiffMatchPatch extends com.sksamuel.diffpatch.DiffMatchPatch {
}
