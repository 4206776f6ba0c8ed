/*
 * Unchecked exception thrown by AbstractBackgroundReader.interrupt when a listener cancels, so the
 * parse unwinds without throws clauses.
 */
package org.brarimex.foundation3.importer;

public class BackgroundReaderException extends RuntimeException {

	protected static final long serialVersionUID = -70465460745766939L;

	public BackgroundReaderException() {
		super();
	}

	public BackgroundReaderException(String message, Throwable cause) {
		super(message, cause);
	}

	public BackgroundReaderException(String message) {
		super(message);
	}

	public BackgroundReaderException(Throwable cause) {
		super(cause);
	}

}
