package org.brarimex.foundation3.xliff;

/**
 * Targets of the processing instructions written into TXLF content. SUB stands right before a
 * &lt;sub&gt; element and carries the id of the paragraph the sub-flow belongs to.
 */
public enum XliffProcessingInstructions {

	SUB("gs4tr-sub"); //$NON-NLS-1$

	private String _target;

	XliffProcessingInstructions(String target) {
		_target = target;
	}

	public String target() {
		return _target;
	}
}
