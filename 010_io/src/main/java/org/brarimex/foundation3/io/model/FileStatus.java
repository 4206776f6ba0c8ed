package org.brarimex.foundation3.io.model;

/**
 * Represents the encoding, BOM and EOL of a file
 *
 */
public class FileStatus {
    private BOM _bom;

    private Encoding _encoding;

    private EOL _eol;

    /**
     * Values are set only here and no setters exist. Nothing is checked, so any of the three may
     * be null.
     */
    public FileStatus(Encoding encoding, BOM bom, EOL eol) {
        _encoding = encoding;
        _bom = bom;
        _eol = eol;
    }

    /**
     * @return the bom
     */
    public BOM getBom() {
        return _bom;
    }

    /**
     * @return the encoding
     */
    public Encoding getEncoding() {
        return _encoding;
    }

    /**
     * @return the eol
     */
    public EOL getEol() {
        return _eol;
    }
}
