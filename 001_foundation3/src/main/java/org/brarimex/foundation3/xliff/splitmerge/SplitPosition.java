package org.brarimex.foundation3.xliff.splitmerge;

/**
 * Class implement a SplitPosition for calculate a split position
 * 
 */
public class SplitPosition {

    private int _numberOfCharacters;// number of characters
    private int _numberOfTags; // number of tags

    /**
     * Arguments come in the order tags, then characters, the reverse of the field order.
     */
    public SplitPosition(int numberOfTags, int numberOfCharacters) {
        _numberOfTags = numberOfTags;
        _numberOfCharacters = numberOfCharacters;
    }

    /**
     * Get the number of characters before split position
     * 
     * @return int the number of characters before split position
     */
    public int getNumberOfCharacters() {
        return _numberOfCharacters;
    }

    /**
     * get the number of string Tags(placeables) before split position
     * 
     * @return int Number of string placeables before split position.
     */
    public int getNumberOfTags() {
        return _numberOfTags;
    }

    /**
     * Verify if the SplitPosition is valid for split or not with the rules
     * below: If segmentStartTagCount > 0 and charactersAfterStartTags > 0 If
     * segmentStartTagCount == 0 and charactersAfterStartTags > 0 If
     * segmentStartTagCount > 0 and charactersAfterStartTags == 0
     * 
     * @return boolean return true if valid for split else return false
     */
    public boolean isValid() {
        int numberOfTags = getNumberOfTags();
        int numberOfCharacters = getNumberOfCharacters();
        // Valid when both counts are non-negative and not both zero. For example, (0,3) and (2,0)
        // are valid, (0,0) is invalid, and any negative count is invalid.
        return (numberOfTags > 0 && numberOfCharacters > 0) || (numberOfTags == 0 && numberOfCharacters > 0)
                || (numberOfTags > 0 && numberOfCharacters == 0);
    }
}
