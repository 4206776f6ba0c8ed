/*
 * Holds listeners in an ArrayList and delivers each notification to them in registration order.
 * The same listener registered twice is called twice, and unregistering it removes only its first
 * occurrence.
 */
package org.brarimex.foundation3.xliff.notification;

import java.util.ArrayList;
import java.util.List;

public class XliffNotificationSupport {

	private List<XliffNotificationListener> _listenersList = new ArrayList<XliffNotificationListener>();

	public void registerListener(XliffNotificationListener xliffNotificationListener) {
		// A null listener is silently ignored on both register and unregister.
		if (xliffNotificationListener == null) {
			return;
		} else {
			getListenersList().add(xliffNotificationListener);
		}
	}

	public void unregisterListener(XliffNotificationListener xliffNotificationListener) {
		if (xliffNotificationListener == null) {
			return;
		} else {
			getListenersList().remove(xliffNotificationListener);
		}
	}

	private List<XliffNotificationListener> getListenersList() {
		return _listenersList;
	}

	/**
	 *
	 * @param xliffNotificationInfo
	 * @return If true, keep on process. If false, stop process.
	 */
	public boolean notifyListeners(XliffNotificationInfo xliffNotificationInfo) {
		for (XliffNotificationListener xliffNotificationListener : getListenersList()) {
			boolean continueProcess = xliffNotificationListener.handleEvent(xliffNotificationInfo);
			// The first false stops delivery: later listeners never see the event. With no
			// listeners the result is true.
			if (!continueProcess) {
				return false;
			}
		}
		return true;
	}
}
