package org.brarimex.foundation3.xliff.filters;

import org.brarimex.foundation3.xliff.model.XliffParagraph;

/**
 * <p>
 * XliffParagraphReaderCallback defines a callback method that is triggered
 * whenever a {@link XliffParagraph} has been created by a
 * {@link XliffParagraphReader}.
 * </p>
 */
public interface XliffParagraphReaderCallback {

	/**
	 * This is the callback method invoked by the {@link XliffParagraphReader}
	 * whenever a new {@link XliffParagraph} object has been created.
	 */
	void handleXliffParagraph(XliffParagraph previousParagraph,
			XliffParagraph currentParagraph, XliffParagraph nextParagraph);
}
