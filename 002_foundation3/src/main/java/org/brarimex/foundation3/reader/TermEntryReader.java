package org.brarimex.foundation3.reader;

import org.brarimex.foundation3.callback.AbstractValidationCallback;
import org.brarimex.foundation3.callback.ImportCallback;

/**
 * Validation and reading are separate passes. Problems go to the validation callback, while
 * entries and progress go to the import callback.
 */
public interface TermEntryReader
{
    /**
     * Reads the term entries.
     * 
     * @param callback
     *            import callback to notify term entries and percentage
     */
    public void readTermEntries(ImportCallback callback);

    /**
     * Performs validation on the entries
     * 
     * @param callback
     *            callback to notify errors/warnings
     */
    public void validate(AbstractValidationCallback callback);
}
