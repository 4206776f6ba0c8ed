/*
 * Static helpers that stamp a notification of one fixed type with the current time, pass it to an
 * XliffNotificationSupport and return its answer, true to go on and false to stop. interrupt turns
 * a cancel flag into a checked XliffNotificationException.
 */
package org.brarimex.foundation3.xliff.notification;

import java.util.Date;

public class XliffNotificationUtils {

	/**
	 *
	 * @param currentPosition
	 * @param totalCount
	 * @return Percentage float from 0 to 100.
	 */
	public static Float getPercentage(int currentPosition, int totalCount) {
		// Float division, so position 25 of 200 gives 25 / 200 * 100 = 12.5; a totalCount of zero
		// yields infinity or NaN rather than an exception, and positions beyond the total exceed
		// 100.
		return (((float)currentPosition) / (float)totalCount) * 100;
	}

	public static long getTime() {
		Date date = new Date();
		return date.getTime();
	}

	/**
	 * Just checks the boolean value.
	 *
	 * @param cancelProcess
	 * @throws XliffNotificationException
	 */
	public static void interrupt(boolean cancelProcess) throws XliffNotificationException {
		// The flag means cancel, the opposite of what the notify methods return, so their result
		// has to be negated before it is passed here.
		if (cancelProcess) {
			throw new XliffNotificationException(Messages.getString("XliffNotificationUtils.0")); //$NON-NLS-1$
		}
	}

	public static boolean notifyEnd(XliffNotificationSupport xliffNotificationSupport) {
		return xliffNotificationSupport.notifyListeners(new XliffNotificationInfo(XliffNotificationTypeEnum.END_CREATION, getTime()));
	}

	public static boolean notifyEndSave(XliffNotificationSupport xliffNotificationSupport) {
		return xliffNotificationSupport.notifyListeners(new XliffNotificationInfo(XliffNotificationTypeEnum.END_SAVE, getTime()));
	}

	public static boolean notifyPercentage(XliffNotificationSupport xliffNotificationSupport,
			int currentPosition, int totalCount) {
		return xliffNotificationSupport.notifyListeners(new XliffNotificationInfo(XliffNotificationTypeEnum.PERCENTAGE_CREATION, getTime(), getPercentage(currentPosition, totalCount)));
	}

	public static boolean notifyPercentageSave(XliffNotificationSupport xliffNotificationSupport,
			int currentPosition, int totalCount) {
		return xliffNotificationSupport.notifyListeners(new XliffNotificationInfo(XliffNotificationTypeEnum.PERCENTAGE_SAVE, getTime(), getPercentage(currentPosition, totalCount)));
	}

	public static boolean notifyStart(XliffNotificationSupport xliffNotificationSupport) {
		return xliffNotificationSupport.notifyListeners(new XliffNotificationInfo(XliffNotificationTypeEnum.START_CREATION, getTime()));
	}

	public static boolean notifyStartSave(XliffNotificationSupport xliffNotificationSupport) {
		return xliffNotificationSupport.notifyListeners(new XliffNotificationInfo(XliffNotificationTypeEnum.START_SAVE, getTime()));
	}

	public static boolean notifyTransaltable(XliffNotificationSupport txmlNotificationSupport,
			Integer translatableId) {
		// The translatable id becomes the paragraph id as a string, with no percentage; a null id
		// raises NullPointerException from toString.
		return txmlNotificationSupport.notifyListeners(new XliffNotificationInfo(XliffNotificationTypeEnum.TRANSLATABLE, getTime(), translatableId.toString()));
	}
}
