package org.brarimex.foundation3.crypt;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringUtils;

public class Md5Checksum {

    private MessageDigest _messageDigest;

    public static String createChecksum(InputStream input) throws IOException {
	return createChecksum(input, null, true);
    }

    public static String createChecksum(String documentPath) throws IOException {
	return createChecksum(null, documentPath, true);
    }

    public static String createChecksum(InputStream input, boolean closeStream) throws IOException {
	return createChecksum(input, null, closeStream);
    }

    public static String createChecksum(InputStream input, String documentPath) throws IOException {
	return createChecksum(input, documentPath, true);
    }

    private static String createChecksum(InputStream input, String documentPath, boolean closeStream)
	    throws IOException {
	Md5Checksum md5Checksum = new Md5Checksum();

	if (StringUtils.isNotEmpty(documentPath)) {
	    final byte[] nameBytes = documentPath.getBytes("UTF-16LE");
	    md5Checksum.update(nameBytes, 0, nameBytes.length - 1);
	}

	if (input != null) {
	    byte[] buffer = new byte[1024];
	    int numRead;
	    try {
		do {
		    numRead = input.read(buffer);
		    if (numRead > 0) {
			md5Checksum.update(buffer, 0, numRead);
		    }
		} while (numRead != -1);
	    } finally {
		if (closeStream) {
		    input.close();
		}
	    }
	}

	return md5Checksum.getDigest();
    }

    public Md5Checksum() {
        try {
        	_messageDigest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
		    throw new RuntimeException(Messages.getString("Md5Checksum.1")); //$NON-NLS-1$
		}
    }

    /**
     * Returns the digest.
     * @return  The hexadecimal magnitude of the digest.
     */
    public String getDigest() {
        StringBuffer result = new StringBuffer();
        byte[] digest = getMessageDigest().digest();
        int size = digest.length;
        for( int i = 0; i < size; i++) {
            result.append( Integer.toString( (digest[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return result.toString();
    }

    /**
     * Updates the digest with all bytes of the array.
     * @param buffer The byte array used to update the digest.
     */
    public void update(byte[] buffer) {
    	getMessageDigest().update(buffer, 0, buffer.length);
    }

    /**
     * Updates the digest with bytes.
     * @param buffer The data byte array used to update the digest.
     * @param pos The starting position in the array.
     * @param len The number of bytes to use, starting at pos.
     */
    public void update(byte[] buffer, int pos, int len) {
    	getMessageDigest().update(buffer, pos, len);
    }

    protected MessageDigest getMessageDigest() {
        return _messageDigest;
    }
}
