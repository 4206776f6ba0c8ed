package org.brarimex.foundation3.xliff.notification;

/**
 * This information will be passed to all listeners about some event. The
 * information can be a % complete, or just notice of the start of the service,
 * the end of the service, or that some translatable has been created.
 *
 */
public class XliffNotificationInfo {

	private XliffNotificationTypeEnum _xliffNotificationTypeEnum;
	/**
	 * Null unless one of the constructors taking a percentage is used.
	 */
	private Float _percentage;
	/**
	 * Milliseconds since the epoch, as produced by XliffNotificationUtils.getTime.
	 */
	private long _time;
	/**
	 * Null unless a paragraph id was passed; XliffNotificationUtils sets it only for TRANSLATABLE.
	 */
	private String _paragraphId;

	public XliffNotificationInfo(XliffNotificationTypeEnum xliffNotificationTypeEnum, long time) {
		this(xliffNotificationTypeEnum, time, null, null);
	}

	public XliffNotificationInfo(XliffNotificationTypeEnum xliffNotificationTypeEnum, long time,
			Float percentage) {
		this(xliffNotificationTypeEnum, time, percentage, null);
	}

	/**
	 * The other constructors delegate here with null for the omitted values. Nothing checks that
	 * the type matches which fields are set.
	 */
	public XliffNotificationInfo(XliffNotificationTypeEnum xliffNotificationTypeEnum, long time,
			Float percentage, String paragraphId) {
		_xliffNotificationTypeEnum = xliffNotificationTypeEnum;
		_time = time;
		_percentage = percentage;
		_paragraphId = paragraphId;
	}

	/**
	 * Warn about a new translatable
	 * @param xliffNotificationTypeEnum
	 * @param time
	 * @param paragraphId
	 */
	public XliffNotificationInfo(XliffNotificationTypeEnum xliffNotificationTypeEnum, long time,
			String paragraphId) {
		this(xliffNotificationTypeEnum, time, null, paragraphId);
	}

	/**
	 * Return the type of the notification
	 * @return
	 */
	public XliffNotificationTypeEnum getType() {
		return _xliffNotificationTypeEnum;
	}

	/**
	 * For a new translatable element type notification, the
	 * id of the element will be provided. For other types of
	 * notifications, this method will return <code>null</code>.
	 *
	 * @return
	 */
	public String getParagraphId() {
		return _paragraphId;
	}

	/**
	 * Return the percentage of the process. For some notification
	 * types, it will return null.
	 *
	 * @return
	 */
	public Float getPercentage() {
		return _percentage;
	}

	/**
	 * Return the time in milliseconds of the notification
	 * @return
	 */
	public long getTime() {
		return _time;
	}

}
