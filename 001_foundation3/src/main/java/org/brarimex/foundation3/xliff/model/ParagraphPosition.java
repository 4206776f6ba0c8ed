/*
 * Records where a paragraph sits as a start offset and a length, optionally with a map of its
 * segment positions keyed by segment id.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Map;

public class ParagraphPosition {

	private int _paragraphLength;
	private long _paragraphStart;

	private Map<String, SegmentPosition> _segmentPositions;

	private boolean _allSegmentsHidden;

	/**
	 * Leaves the segment map null and the all-hidden flag false; addSegmentPosition needs the map
	 * given to the other constructor.
	 */
	public ParagraphPosition(long paragraphStart, int paragraphLength) {
		_paragraphStart = paragraphStart;
		_paragraphLength = paragraphLength;
	}

	public ParagraphPosition(long paragraphStart, int paragraphLength, Map<String, SegmentPosition> segmentPositions) {
		this(paragraphStart, paragraphLength);
		_segmentPositions = segmentPositions;
		// The flag is computed once here, so segments added later do not change it; an empty map
		// leaves it false.
		setAllSegmentsHidden();
	}

	public void addSegmentPosition(String segmentId, SegmentPosition segmentPosition) {
		getSegmentPositions().put(segmentId, segmentPosition);
	}

	public boolean areAllSegmentsHidden() {
		return _allSegmentsHidden;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ParagraphPosition)) {
			return false;
		}

		ParagraphPosition paragraphPosition = (ParagraphPosition) obj;
		// Only start and length count and segments are ignored; e.g. a position at 100 with length
		// 20 equals any other position at 100 with length 20.
		if (getParagraphLength() == paragraphPosition.getParagraphLength() && getParagraphStart() == paragraphPosition.getParagraphStart()) {
			return true;
		}

		return false;
	}

	public int getParagraphLength() {
		return _paragraphLength;
	}

	public long getParagraphStart() {
		return _paragraphStart;
	}

	public Map<String, SegmentPosition> getSegmentPositions() {
		return _segmentPositions;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, keeping the two consistent.
		return Long.valueOf(getParagraphStart()).hashCode() ^ Integer.valueOf(getParagraphLength()).hashCode();
	}

	/**
	 * Changes equals and hashCode, so a position should not be moved while it is held in a
	 * hash-based collection.
	 */
	public void updatePositions(long paragraphStart, int paragraphLength) {
		_paragraphStart = paragraphStart;
		_paragraphLength = paragraphLength;
	}

	private void setAllSegmentsHidden() {
		Map<String, SegmentPosition> segmentPositions = getSegmentPositions();
		if (segmentPositions != null && !segmentPositions.values().isEmpty()) {
			_allSegmentsHidden = segmentPositions.values().stream().allMatch(segmentPosition -> segmentPosition.isSegmentHidden());
		}
	}
}
