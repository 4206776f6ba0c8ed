package org.brarimex.foundation3.tbx.io;

import java.io.InputStream;
import java.util.Map;

import org.brarimex.foundation3.callback.AbstractValidationCallback;
import org.brarimex.foundation3.reader.TermEntryReader;

/**
 * Adds a validation pass, run on the TBX input before the actual import. Its findings are
 * collected in the callback.
 */
public interface TbxTermEntryReader extends TermEntryReader {

    /**
     * Used to validate the tbx files before the real import.
     */
    void validate(AbstractValidationCallback info,
            Map<String, InputStream> imageData, InputStream inputStream);
}
