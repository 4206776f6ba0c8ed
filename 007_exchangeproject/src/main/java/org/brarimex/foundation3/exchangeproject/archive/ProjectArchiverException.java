/*
 * Unchecked exception that the archive classes raise, often wrapping IO or archive failures, so
 * callers need not declare or catch it.
 */
package org.brarimex.foundation3.exchangeproject.archive;

public class ProjectArchiverException extends RuntimeException {

	private static final long serialVersionUID = -5510936348028389120L;

	public ProjectArchiverException() {
		super();
	}

	public ProjectArchiverException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProjectArchiverException(String message) {
		super(message);
	}

	public ProjectArchiverException(Throwable cause) {
		super(cause);
	}
}
