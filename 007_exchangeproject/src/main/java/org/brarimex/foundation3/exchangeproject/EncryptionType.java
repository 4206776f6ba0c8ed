/*
 * Encryption choices for an archive; only no encryption exists.
 */
package org.brarimex.foundation3.exchangeproject;

public enum EncryptionType
{
    NONE
}
