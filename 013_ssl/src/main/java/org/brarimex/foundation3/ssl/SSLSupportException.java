/*
 * Checked exception the SSL helper throws, with a message and, optionally, the underlying failure.
 */
package org.brarimex.foundation3.ssl;

public class SSLSupportException extends Exception {

	private static final long serialVersionUID = -3349478191729901543L;

	public SSLSupportException(final String message) {
		super(message);
	}

	public SSLSupportException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
