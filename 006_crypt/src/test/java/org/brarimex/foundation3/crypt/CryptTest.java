/*
 * Checks the credential encryption round trip, the MD5 stream checksum and how bad input is
 * rejected.
 */
package org.brarimex.foundation3.crypt;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CryptTest {

    /** Job 4: credentials survive the round trip, and the MD5 checksum of a stream is its hex digest. */
    @Test
    public void credentialsRoundTripAndMd5Checksum() throws Exception {
        // The resulting user id must not show the user name in clear, and decrypting it must give
        // back the name and the non-ASCII password.
        String userId = CredentialsEncrypter.encryptCredentials("anna", "s3cret ü");
        assertFalse(userId.contains("anna"));
        assertArrayEquals(new String[] { "anna", "s3cret ü" }, CredentialsEncrypter.decryptCredentials(userId));
        // An empty password survives the round trip as an empty string, not null.
        assertArrayEquals(new String[] { "anna", "" },
                CredentialsEncrypter.decryptCredentials(CredentialsEncrypter.encryptCredentials("anna", "")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                Md5Checksum.createChecksum(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void badInputIsRejected() {
        try {
            // A '|' in the user name is refused up front, and the message quotes the character.
            CredentialsEncrypter.encryptCredentials("an|na", "pw");
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("'|'"));
        }
        // Text that is not Base64 and Base64 that does not decrypt must both give the same generic
        // message.
        for (String bad : new String[] { "not base64!", "AAAAAAAAAAA=" }) {
            try {
                CredentialsEncrypter.decryptCredentials(bad);
                fail(bad);
            } catch (EncryptionException expected) {
                assertEquals("Decryption failed.", expected.getMessage());
            }
        }
    }
}
