package org.brarimex.foundation3.crypt;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

/**
 * Encrypts / decrypts user ids and passwords.
 */
public class CredentialsEncrypter {
	private static Encrypter _encrypter = new DesEncrypter(new SecretKeySpec(new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0
	}, "DES"));

	private static final String USERNAME_PASSWORD_SEPARATOR = "|";
	private static final String USERNAME_PASSWORD_SEPARATOR_PATTERN = "\\|";


	/**
	 * Decrypt the given user id, retrieving the encrypted user name and password.
	 * 
	 * @return An array of strings, where the first string will always be the
	 *         user name and the second string will be the password.
	 */
	public static String[] decryptCredentials(String userId) {
		if (userId == null) {
			throw new RuntimeException(
					Messages.getString("CredentialsEncrypter.0")); //$NON-NLS-1$
		}

		String[] credentials = getEncrypter().decrypt(userId).split(
				USERNAME_PASSWORD_SEPARATOR_PATTERN);
		if (credentials.length == 1) {
			return new String[] {
				credentials[0], ""
			};
		} else if (credentials.length == 2) {
			return credentials;
		} else {
			throw new RuntimeException(
					String.format(Messages.getString("CredentialsEncrypter.1"), //$NON-NLS-1$
							USERNAME_PASSWORD_SEPARATOR));
		}
	}

	/**
	 * Encrypt the given user name and password into a user id.
	 * 
	 * @return encrypted user id
	 */
	public static String encryptCredentials(String username, String password) {
		if (StringUtils.isEmpty(username) || password == null) {
			throw new RuntimeException(
					Messages.getString("CredentialsEncrypter.2")); //$NON-NLS-1$
		}

		if (username.indexOf(USERNAME_PASSWORD_SEPARATOR) != -1 || password.indexOf(USERNAME_PASSWORD_SEPARATOR) != -1) {
			throw new RuntimeException(
					String.format(Messages.getString("CredentialsEncrypter.3"), //$NON-NLS-1$
							USERNAME_PASSWORD_SEPARATOR));
		}

		return getEncrypter().encrypt(
				username + USERNAME_PASSWORD_SEPARATOR + password);
	}

	private static Encrypter getEncrypter() {
		return _encrypter;
	}
}
