/*
 * Base for encoders that hide inline markup from a translation engine. Subclasses replace each
 * placeable with a numbered <br id='N'> marker and keep the original in the lookup map.
 * setSpacesAroundTags then moves the whitespace touching each marker out of the text and into the
 * prefix and suffix maps. Decoding puts the prefix, placeable and suffix back in place of each
 * marker through getEncodedValue. The maps and the index counter live on the instance, so one text
 * has to be encoded and decoded with the same encoder object.
 */
package org.brarimex.foundation3.translationservice.placeablencoder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractPlaceableEncoder {

    protected static final String DELETE_SUFFIX = "-1"; //$NON-NLS-1$
    protected static final String MICROSOFT_SPECIAL_CASE = "\t "; //$NON-NLS-1$
    /**
     * Matches paired inline tags whose closing name equals the opening one (\1), self-closing
     * bx/ex/it/ph/x/ut tags, numeric and named character entities, and tags of the paired names
     * that run to the next />.
     */
    protected static final Pattern PLACEABLE_PATTERN = Pattern.compile(
            "<(bpt|ept|it|ph|g|ut|ex|bx)(>|[^>]*?[^/]>)(.*?)</(\\1)>|<(bx|ex|it|ph|x|ut)[^>]*?/>|\\&#[0-9]+;|\\&[a-zA-Z]+;|<(bpt|ept|it|ph|g|ut|ex|bx)(.*?)(/>)", //$NON-NLS-1$
            Pattern.DOTALL);

    protected static final String TAG_FORMAT = "<br id='%d'>"; //$NON-NLS-1$
    /**
     * Finds markers written in TAG_FORMAT form; group 1 is the first run of digits inside the tag,
     * and decoding uses it as the map key, while case-insensitivity and the loose [^>] parts still
     * match a marker whose case or quoting was changed.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("<br\\sid[^>]*?(\\d+)[^>]*?>", //$NON-NLS-1$
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private Map<String, String> _lookupMap = new HashMap<String, String>(8);

    /**
     * Never reset, so successive encodes on one instance keep numbering upward and earlier lookup
     * entries stay in place.
     */
    private int _currentIndex = 0;

    protected AbstractPlaceableEncoder() {
    }

    public abstract String decodePlaceables(String targetText);

    public abstract String encodePlaceables(String sourceText);

    /**
     * For the last marker, records the spaces and tabs right after it under index and appends
     * everything past that whitespace to result, which addSuffix does not do.
     */
    private void addLastSuffix(StringBuffer result, int endTagPosition, char[] bufferAsString, int index) {
        int position = endTagPosition;
        StringBuffer suffix = new StringBuffer();

        for (int i = endTagPosition; i < bufferAsString.length; i++) {
            if (Character.isSpaceChar(bufferAsString[i]) || bufferAsString[i] == '\t') {
                position = i + 1;
                suffix.append(bufferAsString[i]);
            } else {
                break;
            }
        }

        if (position > endTagPosition) {
            getSuffixMap().put(String.valueOf(index), suffix.toString());
        }
        if (position < bufferAsString.length) {
            for (int i = position; i < bufferAsString.length; i++) {
                result.append(bufferAsString[i]);
            }
        }
    }

    /**
     * Copies the text from position up to the marker into result, holding back the run of spaces
     * and tabs just before the marker. That run is stored, reversed back to its original order
     * after the backward scan, only when betweenTags is absent or holds a non-blank character. The
     * held-back whitespace is left out of result either way.
     */
    private void addPrefix(char[] bufferAsString, int position, int startTagPosition, char[] betweenTags,
            StringBuffer result, int index) {
        int current = 0;
        StringBuffer prefix = new StringBuffer();

        for (int i = startTagPosition - 1; i >= position; i--) {
            if (Character.isSpaceChar(bufferAsString[i]) || bufferAsString[i] == '\t') {
                prefix.append(bufferAsString[i]);
                current++;
            } else {
                break;
            }
        }

        if (current > 0 && shoudAddPreffix(betweenTags)) {
            getPrefixMap().put(String.valueOf(index),
                    StringUtils.reverse(prefix.toString()));
        }

        if (position < startTagPosition - current) {
            for (int i = position; i < startTagPosition - current; i++) {
                result.append(bufferAsString[i]);
            }
        }
    }

    /**
     * Records the spaces and tabs right after a marker and returns the first position past them,
     * so the next addPrefix starts copying after whitespace that is already stored.
     */
    private int addSuffix(int endTagPosition, char[] bufferAsString, int index) {
        int position = endTagPosition;
        StringBuffer suffix = new StringBuffer();

        for (int i = endTagPosition; i < bufferAsString.length; i++) {
            if (Character.isSpaceChar(bufferAsString[i]) || bufferAsString[i] == '\t') {
                position = i + 1;
                suffix.append(bufferAsString[i]);
            } else {
                break;
            }
        }

        if (position > endTagPosition) {
            getSuffixMap().put(String.valueOf(index), suffix.toString());
        }
        return position;
    }

    private char[] getBetweenTags(char[] bufferAsString, int start, int end) {
        char[] result = new char[end - start];
        int count = 0;
        for (int i = start; i < end; i++) {
            result[count] = bufferAsString[i];
            count++;
        }
        return result;
    }

    /**
     * Returns false only for a non-empty gap made wholly of whitespace; such a gap was already
     * taken as the previous marker's suffix, so nothing is stored twice.
     */
    private boolean shoudAddPreffix(char[] betweenTags) {
        if (betweenTags == null || betweenTags.length == 0) {
            return true;
        }
        for (int i = 0; i < betweenTags.length; i++) {
            char c = betweenTags[i];
            if (!Character.isSpaceChar(c) && c != '\t') {
                return true;
            }
        }
        return false;
    }

    protected int getAndIncrementIndex() {
        return _currentIndex++;
    }

    protected int getCurrentIndex() {
        return _currentIndex;
    }

    /**
     * Builds the replacement for one marker id; a missing lookup entry yields only the stored
     * whitespace, or an empty string.
     */
    protected String getEncodedValue(String index) {
        String preffix = "";
        if (getPrefixMap().containsKey(index)) {
            preffix = getPrefixMap().get(index);
        }

        String suffix = "";
        if (getSuffixMap().containsKey(index)) {
            suffix = getSuffixMap().get(index);
        }

        String placeable = StringUtils.defaultString(getLookupMap().get(index));

        StringBuffer temporary = new StringBuffer();
        temporary.append(preffix);
        temporary.append(placeable);
        temporary.append(suffix);
        return temporary.toString();
    }

    protected Map<String, String> getLookupMap() {
        return _lookupMap;
    }

    protected abstract Map<String, String> getPrefixMap();

    protected abstract Map<String, String> getSuffixMap();

    protected void setLookupMap(Map<String, String> lookupMap) {
        _lookupMap = lookupMap;
    }

    /**
     * The index here counts the markers in this buffer from 0, while marker ids come from
     * _currentIndex, so prefix and suffix keys match marker ids only when the counter was 0 at the
     * start of this text. Example: a <br id='0'> b stores " " as both the prefix and the suffix of
     * 0 and returns a<br id='0'>b.
     */
    protected String setSpacesAroundTags(StringBuffer buffer) {
        StringBuffer result = new StringBuffer();
        Matcher tagMatcher = TAG_PATTERN.matcher(buffer.toString());

        char[] bufferAsString = buffer.toString().toCharArray();

        int position = 0;
        int startTagPosition = 0;
        int endTagPosition = 0;
        int index = 0;

        char[] betweenTags = null;

        boolean foundTag = false;

        while (tagMatcher.find()) {
            foundTag = true;
            startTagPosition = tagMatcher.start();
            // The gap is measured only from the second marker on; for the first marker betweenTags
            // stays null, so its prefix is always stored.
            if (index > 0) {
                betweenTags = getBetweenTags(bufferAsString, endTagPosition, startTagPosition);
            }
            endTagPosition = tagMatcher.end();
            addPrefix(bufferAsString, position, startTagPosition, betweenTags, result, index);

            result.append(tagMatcher.group());

            position = addSuffix(endTagPosition, bufferAsString, index);

            index++;
        }
        // Steps back to the last marker's index; with no marker it becomes -1, and because
        // foundTag is false the original buffer is returned.
        index--;
        if (endTagPosition < bufferAsString.length) {
            addLastSuffix(result, endTagPosition, bufferAsString, index);
        }
        return foundTag ? result.toString() : buffer.toString();
    }
}
