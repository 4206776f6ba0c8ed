/*
 * Computes the character ranges where two texts differ and turns a diff into lists of (offset,
 * length) ranges in the old text and in the new text. The content overloads extract plain text and
 * pass it to the string overloads. The segment overload pairs each revision with the next later
 * revision of the same kind (source or target), using getNextRevision, and diffs their contents.
 * There are two parallel variants, one on DiffMatchPatch and one on DiffMatchPatch2, and each runs
 * a semantic cleanup before it collects ranges.
 */
package org.brarimex.foundation3.xliff.differences;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.foundation3.core.diff.DiffMatchPatch;
import org.brarimex.foundation3.core.diff.DiffMatchPatch2;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class DifferencesCalculator {

	public static DifferencesEvaluation calculateDifferences(AbstractXliffContent oldContent,
			AbstractXliffContent newContent) {
		String oldText = oldContent.extractTextOnly();
		String newText = newContent.extractTextOnly();

		return calculateDifferences(oldText, newText);
	}

	/**
	 * Offsets count chars of their own text: INSERT ranges index newText, DELETE ranges index
	 * oldText, and EQUAL runs only advance both counters. Take "abc" to "abxc", with diffs EQUAL
	 * "ab", INSERT "x", EQUAL "c": the result is new ranges [2:1] and no old ranges. An empty diff
	 * still yields two empty lists, never null.
	 */
	public static DifferencesEvaluation calculateDifferences(String oldText, String newText) {
		DiffMatchPatch dmp = new DiffMatchPatch();
		dmp.Diff_Timeout = 1.0f;

		List<Range> oldTextRanges = new ArrayList<Range>();
		List<Range> newTextRanges = new ArrayList<Range>();

		LinkedList<DiffMatchPatch.Diff> diffs = dmp.diff_main(oldText, newText, false);

		if (CollectionUtils.isNotEmpty(diffs)) {
			dmp.diff_cleanupSemantic(diffs);

			int oldTextCounter = 0;
			int newTextCounter = 0;
			for (DiffMatchPatch.Diff diff : diffs) {
				int delta = diff.text.length();

				switch (diff.operation) {
				case INSERT:
					newTextRanges.add(new Range(newTextCounter, delta));
					newTextCounter += delta;
					break;
				case DELETE:
					oldTextRanges.add(new Range(oldTextCounter, delta));
					oldTextCounter += delta;
					break;
				case EQUAL:
					oldTextCounter += delta;
					newTextCounter += delta;
					break;
				default:
					break;
				}
			}
		}

		return new DifferencesEvaluation(oldTextRanges, newTextRanges);
	}

	/**
	 * Returns one entry per revision, in list order, so index i of the result belongs to revision
	 * i. An entry is null when no later revision of the same kind exists. The later revision is
	 * passed as the old content and revision i as the new content. A null or empty revision list
	 * gives an empty result.
	 */
	public static List<DifferencesEvaluation> calculateDifferences(XliffSegment segment) {
		List<DifferencesEvaluation> differencesEvaluations = new ArrayList<DifferencesEvaluation>();

		List<XliffAltTranslation> altTranslations = segment.getAllSegmentRevision();
		if (CollectionUtils.isNotEmpty(altTranslations)) {
			for (int i = 0; i < altTranslations.size(); i++) {
				XliffAltTranslation newAltTranslation = altTranslations.get(i);
				XliffAltTranslation oldAltTranslation = getNextRevision(altTranslations, i);

				if (oldAltTranslation != null) {
					AbstractXliffContent newContent;
					AbstractXliffContent oldContent;
					if (newAltTranslation.isSourceRevision()) {
						newContent = newAltTranslation.getSource();
						oldContent = oldAltTranslation.getSource();
					} else {
						newContent = newAltTranslation.getTarget();
						oldContent = oldAltTranslation.getTarget();
					}

					DifferencesEvaluation differencesEvaluation = calculateDifferences(oldContent, newContent);

					differencesEvaluations.add(differencesEvaluation);
				} else {
					differencesEvaluations.add(null);
				}
			}
		}

		return differencesEvaluations;
	}

	public static DifferencesEvaluation calculateDifferences2(AbstractXliffContent oldContent,
			AbstractXliffContent newContent) {
		String oldText = oldContent.extractTextOnly();
		String newText = newContent.extractTextOnly();

		return calculateDifferences2(oldText, newText);
	}

	/**
	 * Collects ranges the same way as the DiffMatchPatch overload, but on DiffMatchPatch2 with a
	 * timeout setting of -1 instead of 1.
	 */
	public static DifferencesEvaluation calculateDifferences2(String oldText, String newText) {
		List<Range> oldTextRanges = new ArrayList<Range>();
		List<Range> newTextRanges = new ArrayList<Range>();

		DiffMatchPatch2 dmp = new DiffMatchPatch2();
		dmp.setDiffTimeout(-1.0f);

		List<DiffMatchPatch2.Diff> diffs = dmp.diffMain(oldText, newText, false);

		if (CollectionUtils.isNotEmpty(diffs)) {
			dmp.diffCleanupSemantic(diffs);

			int oldTextCounter = 0;
			int newTextCounter = 0;
			for (DiffMatchPatch2.Diff diff : diffs) {
				int delta = diff.getText().length();

				switch (diff.getOperation()) {
				case INSERT:
					newTextRanges.add(new Range(newTextCounter, delta));
					newTextCounter += delta;
					break;
				case DELETE:
					oldTextRanges.add(new Range(oldTextCounter, delta));
					oldTextCounter += delta;
					break;
				case EQUAL:
					oldTextCounter += delta;
					newTextCounter += delta;
					break;
				default:
					break;
				}
			}
		}

		return new DifferencesEvaluation(oldTextRanges, newTextRanges);
	}

	/**
	 * Scans forward from currentRevision + 1 and returns the first entry whose isSourceRevision
	 * flag matches the entry at currentRevision, or null if none matches. With flags [target,
	 * source, target], index 0 yields index 2 and index 1 yields null.
	 */
	public static XliffAltTranslation getNextRevision(List<XliffAltTranslation> altTranslations, int currentRevision) {
		XliffAltTranslation currentAltTranslation = altTranslations.get(currentRevision);
		boolean sourceRevision = currentAltTranslation.isSourceRevision();
		for (int i = currentRevision + 1; i < altTranslations.size(); i++) {
			XliffAltTranslation tempAltTranslation = altTranslations.get(i);
			if (tempAltTranslation.isSourceRevision() == sourceRevision) {
				return tempAltTranslation;
			}
		}
		return null;
	}
}
