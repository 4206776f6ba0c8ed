/*
 * Line-ending conventions, each holding its separator string: LF, CR, or CR followed by LF.
 */
package org.brarimex.foundation3.io.model;

public enum EOL {
    DEFAULT("\n"), MAC("\r"), WIN("\r\n");

    private String _eol;

    EOL(String eol) {
        _eol = eol;
    }

    /**
     * @return the eol
     */
    public String getEol() {
        return _eol;
    }
}
