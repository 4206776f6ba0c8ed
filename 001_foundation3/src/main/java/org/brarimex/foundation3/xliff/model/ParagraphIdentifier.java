/*
 * Names a paragraph by its id and reaches its start, length and segment positions through the
 * wrapped ParagraphPosition.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Map;

public class ParagraphIdentifier {
	private ParagraphPosition _paragraphPosition;
	private String _paragraphId;

	public ParagraphIdentifier(ParagraphPosition paragraphPosition, String paragraphId) {
		_paragraphPosition = paragraphPosition;
		_paragraphId = paragraphId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ParagraphIdentifier)) {
			return false;
		}

		ParagraphIdentifier paragraphIdentifier = (ParagraphIdentifier) obj;
		// Equality and the hash use only the id, so two identifiers with the same id but different
		// positions are equal, e.g. in contains checks or as map keys; a null id makes both throw
		// NullPointerException.
		return getParagraphId().equals(paragraphIdentifier.getParagraphId());
	}

	@Override
	public int hashCode() {
		return getParagraphId().hashCode();
	}

	protected String getParagraphId() {
		return _paragraphId;
	}

	protected int getParagraphLength() {
		return getParagraphPosition().getParagraphLength();
	}

	protected ParagraphPosition getParagraphPosition() {
		return _paragraphPosition;
	}

	protected long getParagraphStart() {
		return getParagraphPosition().getParagraphStart();
	}

	protected Map<String, SegmentPosition> getSegmentPositions() {
		return getParagraphPosition().getSegmentPositions();
	}
}
