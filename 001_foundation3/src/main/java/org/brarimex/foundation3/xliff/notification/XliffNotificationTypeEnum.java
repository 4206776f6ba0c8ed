package org.brarimex.foundation3.xliff.notification;

/**
 * Start, percentage and end events for creation and for save, plus a translatable event.
 */
public enum XliffNotificationTypeEnum {
	END_CREATION,
	END_SAVE,
	PERCENTAGE_CREATION,
	PERCENTAGE_SAVE,
	START_CREATION,
	START_SAVE,
	TRANSLATABLE;
}
