package org.brarimex.foundation3.crypt;

/**
 * An interface to be used by classes that handle encrypting and decrypting
 * of Strings.
 *
 */
public interface Encrypter {
  String encrypt(String s);
  String decrypt(String s);
}
