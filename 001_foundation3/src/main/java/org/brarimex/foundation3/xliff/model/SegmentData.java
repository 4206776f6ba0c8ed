/*
 * Holds a list of segment ids beside a list of their hidden flags; the constructor stores the
 * given lists themselves, so later changes to them show through the getters.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.List;

public class SegmentData {
	private List<String> _segmentIds;
	private List<Boolean> _segmentHiddenAttributes;

	public SegmentData(List<String> segmentIds, List<Boolean> segmentHiddenAttributes) {
		_segmentHiddenAttributes = segmentHiddenAttributes;
		_segmentIds = segmentIds;
	}

	public List<Boolean> getSegmentHiddenAttributes() {
		return _segmentHiddenAttributes;
	}

	public List<String> getSegmentIds() {
		return _segmentIds;
	}
}
