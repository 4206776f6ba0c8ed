/*
 * Maps a name to a TbxElement handler sharing the given validation callback: "TBX-1.0" gives
 * DefaultTbxElement, "dca" gives TbxDcaElement, and any other name gives null.
 */
package org.brarimex.foundation3.tbx.io;

import org.brarimex.foundation3.callback.AbstractValidationCallback;
import org.brarimex.foundation3.tbx.model.DefaultTbxElement;
import org.brarimex.foundation3.tbx.model.TbxDcaElement;

class TbxTermEntryReaderFactory {

    TbxElement getTbxElement(String tbxElement, AbstractValidationCallback info) {
        switch (tbxElement) {
        case "TBX-1.0":
            return new DefaultTbxElement(info);
        case "dca":
            return new TbxDcaElement(info);
        default:
            return null;
        }
    }
}
