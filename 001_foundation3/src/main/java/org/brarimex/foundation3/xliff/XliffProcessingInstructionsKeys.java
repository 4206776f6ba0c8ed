package org.brarimex.foundation3.xliff;

/**
 * Keys of the name="value" pairs held in the data of an {@link XliffProcessingInstructions}
 * processing instruction.
 */
public enum XliffProcessingInstructionsKeys {

	PARAGRAPH_ID("paragraph-id"); //$NON-NLS-1$

	private String _key;

	XliffProcessingInstructionsKeys(String key) {
		_key = key;
	}

	public String key() {
		return _key;
	}
}
