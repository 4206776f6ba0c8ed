/*
 * Ties a segment id to a ParagraphIdentifier, with a flag telling whether the segment is hidden.
 */
package org.brarimex.foundation3.xliff.model;

public class SegmentInfo {
	private String _segmentId;
	private ParagraphIdentifier _paragraphIdentifier;
	private boolean _segmentHidden;

	/**
	 * Segments made with this constructor count as not hidden, since the flag keeps its default of
	 * false.
	 */
	public SegmentInfo(String segmentId, ParagraphIdentifier paragraphIdentifier) {
		_segmentId = segmentId;
		_paragraphIdentifier = paragraphIdentifier;
	}

	public SegmentInfo(String segmentId, ParagraphIdentifier paragraphIdentifier, boolean segmentHidden) {
		this(segmentId, paragraphIdentifier);
		_segmentHidden = segmentHidden;
	}

	protected ParagraphIdentifier getParagraphIdentifier() {
		return _paragraphIdentifier;
	}

	/**
	 * Package-private, unlike the other getters, so only code in this package can read the flag.
	 */
	boolean isSegmentHidden() {
		return _segmentHidden;
	}

	protected String getSegmentId() {
		return _segmentId;
	}
}
