/*
 * Character encodings, each carrying the Java charset name that getEncoding returns, such as UTF-8
 * or windows-1252.
 */
package org.brarimex.foundation3.io.model;

public enum Encoding {
    ISO("ISO-8859-1"), MAC("x-MacRoman"), UCS_4("UCS-4"), UTF_16BE("UTF-16BE"), UTF_16LE("UTF-16LE"), UTF_32BE("UTF-32BE"), UTF_32LE("UTF-32LE"), UTF_8("UTF-8"),
    WIN("windows-1252");

    private String _encoding;

    Encoding(String encoding) {
        _encoding = encoding;
    }

    /**
     * @return the encoding
     */
    public String getEncoding() {
        return _encoding;
    }
}
