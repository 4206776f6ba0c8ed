/*
 * Placeable encoder with the same encoding and decoding as the default one. When constructed with
 * premiumEdition true, decodePlaceables first strips single spaces next to the markers in the
 * returned text. The prefix and suffix maps can be swapped through setters, and decoding reads
 * whichever maps are set at that moment.
 */
package org.brarimex.foundation3.translationservice.placeablencoder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

public class GoogleTranslatePlaceableEncoder extends AbstractPlaceableEncoder {

    /**
     * Holds a single space despite its name; removeUnsesserySpaces trims exactly one such
     * character at each boundary.
     */
    private static final String EMPTY = " "; //$NON-NLS-1$

    private Map<String, String> _prefixMap;

    private Map<String, String> _suffixMap;
    private boolean _premiumEdition;

    public GoogleTranslatePlaceableEncoder(boolean premiumEdition) {
        _premiumEdition = premiumEdition;
        _prefixMap = new HashMap<String, String>(8);

        _suffixMap = new HashMap<String, String>(8);
    }

    @Override
    public String decodePlaceables(String targetText) {
        if (StringUtils.isEmpty(targetText)) {
            return targetText;
        }
        // Stripping runs before the lookup, so the whitespace restored from the maps is not
        // doubled by spaces already present around the markers.
        if (_premiumEdition) {
            targetText = removeUnsesserySpaces(targetText);
        }
        Matcher tagMatcher = TAG_PATTERN.matcher(targetText);
        StringBuffer buffer = new StringBuffer();

        while (tagMatcher.find()) {
            String id = tagMatcher.group(1);
            String preffix = "";
            if (getPrefixMap().containsKey(id)) {
                preffix = getPrefixMap().get(id);
            }

            String suffix = "";
            if (getSuffixMap().containsKey(id)) {
                suffix = getSuffixMap().get(id);
            }

            String placeable = StringUtils.defaultString(getLookupMap().get(id));

            StringBuffer temporary = new StringBuffer();
            temporary.append(preffix);
            temporary.append(placeable);
            temporary.append(suffix);
            // appendReplacement() treats '$n' as group references; placeables may contain
            // such sequences, so the replacement is quoted to keep them literal.

            tagMatcher.appendReplacement(buffer, Matcher.quoteReplacement(getEncodedValue(id)));
        }
        tagMatcher.appendTail(buffer);

        return buffer.toString();
    }

    @Override
    public String encodePlaceables(String sourceText) {
        if (StringUtils.isEmpty(sourceText)) {
            return sourceText;
        }

        Matcher matcher = PLACEABLE_PATTERN.matcher(sourceText);

        StringBuffer buffer = new StringBuffer();
        int index = 0;
        while (matcher.find()) {
            // Same numbering as the default encoder: ids continue from the instance counter, so
            // encoding twice on one encoder gives different ids.
            index = getAndIncrementIndex();
            String tag = String.format(TAG_FORMAT, index);

            matcher.appendReplacement(buffer, Matcher.quoteReplacement(tag));
            String placeable = matcher.group();
            String key = String.valueOf(index);
            getLookupMap().put(key, placeable);
        }
        matcher.appendTail(buffer);

        return setSpacesAroundTags(buffer);
    }

    @Override
    public Map<String, String> getPrefixMap() {
        return _prefixMap;
    }

    @Override
    public Map<String, String> getSuffixMap() {
        return _suffixMap;
    }

    /**
     * Replacing a map after encoding discards the whitespace recorded so far for decoding; the
     * lookup map is not affected.
     */
    public void setPrefixMap(Map<String, String> prefixMap) {
        _prefixMap = prefixMap;
    }

    public void setSuffixMap(Map<String, String> suffixMap) {
        _suffixMap = suffixMap;
    }

    /**
     * Keeps every marker and the text around it, but drops one space before the first marker, one
     * space at each end of every gap between markers, and one space after the last marker; index
     * is a character offset, the end of the previous marker. Example: Hola <br id='0'> mundo
     * becomes Hola<br id='0'>mundo.
     */
    private String removeUnsesserySpaces(String targetText) {
        Matcher matcher = TAG_PATTERN.matcher(targetText);
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        int end = 0;
        while (matcher.find()) {

            int start = matcher.start();
            end = matcher.end();
            // An empty buffer means no marker has been appended yet, so this is the first marker
            // and only the end of the text before it is trimmed.
            if (buffer.length() == 0) {
                String beforeTag = targetText.substring(0, start);
                if (beforeTag.endsWith(EMPTY)) {
                    beforeTag = beforeTag.substring(0, beforeTag.length() - 1);
                }
                buffer.append(beforeTag);
            } else {
                String betweentags = targetText.substring(index, start);
                if (betweentags.endsWith(EMPTY)) {
                    betweentags = betweentags.substring(0, betweentags.length() - 1);
                }
                if (betweentags.startsWith(EMPTY)) {
                    betweentags = betweentags.substring(1);
                }
                buffer.append(betweentags);
            }
            String tag = targetText.substring(start, end);
            buffer.append(tag);
            index = end;
        }
        // end is positive once any marker has been found, since a marker match is never empty.
        if (end > 0) {
            String suffix = targetText.substring(end, targetText.length());
            if (suffix.startsWith(EMPTY)) {
                suffix = suffix.substring(1);
            }
            buffer.append(suffix);
        }
        // With no marker the buffer is still empty, and the text is returned as given.
        if (buffer.length() == 0) {
            buffer.append(targetText);
        }
        return buffer.toString();
    }
}
