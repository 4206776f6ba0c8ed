/*
 * Unchecked exception that wraps the failure's cause and picks its localized message by whether
 * encrypting or decrypting failed.
 */
package org.brarimex.foundation3.crypt;

public class EncryptionException extends RuntimeException {
	private static final long serialVersionUID = 6494015627866230415L;

	public EncryptionException(boolean isEncrypt, Throwable cause) {
		// True selects message key EncryptionException.0, false selects EncryptionException.1.
		super(isEncrypt ? Messages.getString("EncryptionException.0") : Messages.getString("EncryptionException.1"), //$NON-NLS-1$ //$NON-NLS-2$
				cause);
	}
}
