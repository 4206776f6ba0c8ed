package org.brarimex.foundation3.xliff.model;

import org.brarimex.foundation3.placeables.TranslatableContentBuilder;

/**
 * Inline content of an XLIFF element (source, target, whitespace, revision): text and placeables.
 * The AcceptedChanges and RejectedChanges forms read the content with its tracked changes
 * accepted or rejected.
 */
public interface XliffContent {

	String extractTextOnly();

	String extractAcceptedChangesTextOnly();

	String extractRejectedChangesTextOnly();

	AbstractXliffContent.TextHolderIterator getTextHolderIterator();

	AbstractXliffContent.TextHolderIterator getAcceptedChangesTextHolderIterator();

	AbstractXliffContent.TextHolderIterator getRejectedChangesTextHolderIterator();

	String getTextWithWhite();

	String getAcceptedChangesTextWithWhite();

	String getRejectedChangesTextWithWhite();

	String getXliffContent();

	String getAcceptedChangesXliffContent();

	String getRejectedChangesXliffContent();

	String getXliffContentForTm();

	String getAcceptedChangesXliffContentForTm();

	String getRejectedChangesXliffContentForTm();

	String getXliffTextContent();

	String getAcceptedChangesXliffTextContent();

	String getRejectedChangesXliffTextContent();

	XliffContent copyContent();

	String replacePlaceables(String replacement);

	/**
	 * Replaces the content with the given one.
	 */
	void update(TranslatableContentBuilder.TranslatableContent content);
}
