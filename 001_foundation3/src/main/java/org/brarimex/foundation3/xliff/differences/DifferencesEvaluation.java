/*
 * Holds the result of a diff as two lists of ranges, one indexing the old text and one the new
 * text. The list constructor and the setters keep the caller's lists as given.
 */
package org.brarimex.foundation3.xliff.differences;

import java.util.ArrayList;
import java.util.List;

public class DifferencesEvaluation {
	private List<Range> _oldTextRanges;
	private List<Range> _newTextRanges;

	public DifferencesEvaluation() {
	}

	/**
	 * Copies both lists into new ArrayLists but shares the Range objects, which are mutable. A
	 * null list stays null.
	 */
	public DifferencesEvaluation(DifferencesEvaluation other) {
		if (other._oldTextRanges != null) {
			_oldTextRanges = new ArrayList<Range>(other._oldTextRanges);
		}
		if (other._newTextRanges != null) {
			_newTextRanges = new ArrayList<Range>(other._newTextRanges);
		}
	}

	public DifferencesEvaluation(List<Range> oldTextRanges, List<Range> newTextRanges) {
		_oldTextRanges = oldTextRanges;
		_newTextRanges = newTextRanges;
	}

	public List<Range> getNewTextRanges() {
		return _newTextRanges;
	}

	public List<Range> getOldTextRanges() {
		return _oldTextRanges;
	}

	public void setNewTextRanges(List<Range> newTextRanges) {
		_newTextRanges = newTextRanges;
	}

	public void setOldTextRanges(List<Range> oldTextRanges) {
		_oldTextRanges = oldTextRanges;
	}
}
