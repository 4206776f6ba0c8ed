/*
 * Default placeable encoder. encodePlaceables replaces every match of PLACEABLE_PATTERN with a
 * numbered marker, stores the original text under that number and tightens the whitespace around
 * markers. decodePlaceables puts each placeable back together with its recorded whitespace. The
 * prefix and suffix maps are created once per instance and keep filling across calls.
 */
package org.brarimex.foundation3.translationservice.placeablencoder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

public class DefaultPlaceableEncoder extends AbstractPlaceableEncoder {
    private Map<String, String> _prefixMap;
    private Map<String, String> _suffixMap;

    public DefaultPlaceableEncoder() {
        _prefixMap = new HashMap<String, String>(8);
        _suffixMap = new HashMap<String, String>(8);
    }

    @Override
    public String decodePlaceables(String targetText) {
        if (StringUtils.isEmpty(targetText)) {
            return targetText;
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

            // Each marker found is replaced by getEncodedValue for its digit id, quoted so that $
            // and \ in a placeable stay literal; a marker the translation dropped leaves its
            // placeable out of the result.
            tagMatcher.appendReplacement(buffer, Matcher.quoteReplacement(getEncodedValue(id)));
        }
        // Text after the last marker, or the whole text when no marker is found, is copied
        // unchanged.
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
            // Example: "a &amp; b" becomes "a <br id='0'> b" with "0" mapped to "&amp;". The
            // spacing step then yields "a<br id='0'>b".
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
    protected Map<String, String> getPrefixMap() {
        return _prefixMap;
    }

    @Override
    protected Map<String, String> getSuffixMap() {
        return _suffixMap;
    }

}
