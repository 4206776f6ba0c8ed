package org.brarimex.foundation3.xliff.notification;

/**
 * Exception to be thrown when the process needs to be interrupted.
 *
 */
public class XliffNotificationException extends Exception {

	/**
	 * The exception is checked, so callers of XliffNotificationUtils.interrupt must catch or
	 * declare the cancellation.
	 */
	private static final long serialVersionUID = 19435458755811479L;

	public XliffNotificationException() {
		super();
	}

	public XliffNotificationException(String message) {
		super(message);
	}

	public XliffNotificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public XliffNotificationException(Throwable cause) {
		super(cause);
	}

}
