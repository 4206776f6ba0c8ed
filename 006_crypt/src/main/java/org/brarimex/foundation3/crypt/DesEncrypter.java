/*
 * Turns strings into Base64 ciphertext and back with one secret key: encryption runs the UTF-8
 * bytes through the cipher and then Base64, and decryption runs the reverse.
 */
package org.brarimex.foundation3.crypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Encrypts strings with DES: the UTF-8 bytes of the text are encrypted and written as Base64.
 */
public class DesEncrypter implements Encrypter {

    private final SecretKey _key;

    public DesEncrypter(SecretKey key) {
        _key = key;
    }

    @Override
    public String encrypt(String s) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Every failure is wrapped in EncryptionException, with the flag set to true for
            // encryption and false for decryption.
            throw new EncryptionException(true, e);
        }
    }

    @Override
    public String decrypt(String s) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new EncryptionException(false, e);
        }
    }

    private Cipher cipher(int mode) throws Exception {
        // A new Cipher is made for each call, chosen by the key's algorithm name, so no cipher
        // state is shared between calls.
        Cipher cipher = Cipher.getInstance(_key.getAlgorithm());
        cipher.init(mode, _key);
        return cipher;
    }
}
