/*
 * Contract for an aligner that is set up with one or several XliffAlignerInitializeInfo objects,
 * each paired with a queue of XliffParagraph objects, then run by align and written to a file by
 * writeAlignedDocument.
 */
package org.brarimex.foundation3.xliff.filters;

import java.io.File;
import java.util.List;

import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

public interface XliffAligner {

	void align() throws Exception;

	void initializeAligner(XliffAlignerInitializeInfo xliffAlignerInitializeInfo,
			NotificationBlockingQueue<XliffParagraph> sourceParagraphsNotificationBlockingQueue);

	/**
	 * Does nothing by default, so an implementation that does not override it ignores multilingual
	 * setup.
	 */
	default void initializeMultilingualAligner(List<XliffAlignerInitializeInfo> xliffAlignerInitializeInfos,
			List<NotificationBlockingQueue<XliffParagraph>> sourceParagraphsNotificationBlockingQueues) {
	}

	boolean initializeWithSkeleton();

	void writeAlignedDocument(File outputFile);
}
