package org.brarimex.foundation3.io.model;

/**
 * Byte Order Marker used by the files.
 */
public enum BOM {
    UTF_16BE("\uFEFF", new byte[] {-2, -1}), UTF_16LE("\uFFFE", new byte[] {-1, -2}), UTF_32BE("\u0000\uFEFF", new byte[] {0, 0, -2, -1}), UTF_32LE("\uFFFE\u0000",
            new byte[] {-1, -2, 0, 0}), UTF_8("\u00EF\u00BB\u00BF", new byte[] {-17, -69, -65});

    private String _bom;

    private byte[] _bytes;

    BOM(String bom, byte[] bytes) {
        _bom = bom;
        _bytes = bytes;
    }

    /**
     * @return the bom
     */
    public String getBom() {
        return _bom;
    }

    /**
     * @return the bytes
     */
    public byte[] getBytes() {
        return _bytes;
    }
}
