/*
 * Keeps listeners in a plain list in registration order and asks each whether to cancel the
 * import. Duplicates are allowed, so a listener registered twice is called twice and needs two
 * unregister calls.
 */
package org.brarimex.foundation3.importer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackgroundReaderListenerSupport {

	private static final Logger _logger = LoggerFactory
			.getLogger(BackgroundReaderListenerSupport.class);

	private List<BackgroundReaderListener> _listenerList = new ArrayList<BackgroundReaderListener>();

	public boolean notifyListeners(ImportStatistics importStatistics,
			BackgroundReaderListenerEnum readerEnum) {

		boolean cancelImort = false;

		for (BackgroundReaderListener backgroundReaderListener : getListenerList()) {

			// Short-circuit: once one listener returns true, later listeners are not called; with
			// A returning true, B never sees the event.
			cancelImort = cancelImort
					|| backgroundReaderListener.handleEvent(importStatistics,
							readerEnum);
		}

		return cancelImort;
	}

	public void registerListener(BackgroundReaderListener backgroundReaderListener) {

		getListenerList().add(backgroundReaderListener);
	}

	public void unregisterListener(
			BackgroundReaderListener backgroundReaderListener) {

		boolean removed = getListenerList().remove(backgroundReaderListener);

		if (!removed && _logger.isDebugEnabled()) {

			_logger.debug(Messages.getString("BackgroundReaderListenerSupport.0")); //$NON-NLS-1$
		}
	}

	private List<BackgroundReaderListener> getListenerList() {
		return _listenerList;
	}
}
