package org.brarimex.foundation3.xliff.notification;

/**
 * Called synchronously from XliffNotificationSupport.notifyListeners, in registration order.
 */
public interface XliffNotificationListener {

	/**
	 * If the return is <code>false</code>, it will be interpreted as a
	 * <i>cancel request</i> and the operation will be cancelled.
	 *
	 * @param xliffNotificationInfo
	 * @return The operation could be cancelled or not.
	 */
	public boolean handleEvent(XliffNotificationInfo xliffNotificationInfo);
}
