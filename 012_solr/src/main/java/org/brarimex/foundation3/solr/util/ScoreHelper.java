/*
 * Combines per-field scores as the highest plus one percent of the rest: 2, 1, 1 gives 2.02, and
 * no scores give 0.
 */
package org.brarimex.foundation3.solr.util;

// max + (sum - max) * k
public class ScoreHelper {

	public static float computeMultiFieldScore(float... scores) {
		float max = 0;
		float sum = 0;

		for (final float score : scores) {
			sum = sum + score;
			max = Math.max(max, score);
		}

		return max + (sum - max) * 0.01f;
	}
}
