/*
 * Contract for a source that lets XliffNotificationListener objects subscribe to and leave its
 * notifications.
 */
package org.brarimex.foundation3.xliff.notification;

public interface XliffNotification {
	public void registerListener(XliffNotificationListener xliffNotificationListener);
	public void unregisterListener(XliffNotificationListener xliffNotificationListener);
}
