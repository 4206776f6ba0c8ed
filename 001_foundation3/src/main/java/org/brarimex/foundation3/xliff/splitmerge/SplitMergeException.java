package org.brarimex.foundation3.xliff.splitmerge;

/**
 * Class implements exception for split/merge operation
 * 
 */
public class SplitMergeException extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public SplitMergeException(String message) {
        super(message);
    }

}
