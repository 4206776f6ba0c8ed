/*
 * Compression choices the reader switches on to pick a dearchiver.
 */
package org.brarimex.foundation3.exchangeproject;

public enum CompressType
{
    NONE, ZIP
}
