/*
 * Builds revision placeables whose text is either an opening revision tag carrying author, date
 * and revision type, or the fixed closing tag, and parses such an opening tag back into revision
 * data. The text-taking factory matches the text against the pattern. On a match it hands the
 * recovered data to the info-taking factory, which formats it back into tag text. Otherwise it
 * falls back to the index-only factory, which always uses the closing tag. The content-taking
 * factory is not supported and throws.
 */
package org.brarimex.foundation3.placeables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.foundation3.core.utils.UTC;

public enum RevisionPlaceableType implements PlaceableType {
    REVISION_START, REVISION_END;

    public static final String REVISION_PLACEABLE_TYPE = "x-revision"; //$NON-NLS-1$    

    private static final String OPEN_REVISION_VALUE = "<revision author=\"%s\" date=\"%s\" revisionType=\"%s\">"; //$NON-NLS-1$
    private static final String CLOSE_REVISION_VALUE = "</revision>"; //$NON-NLS-1$    

    /**
     * Anchored at both ends, so the text must be exactly one opening tag; groups 1, 2 and 3 feed
     * author, date and revision type in that order.
     */
    private static final Pattern REVISION_REGEX = Pattern.compile("^<revision author=\"(.*)\" date=\"(.*)\" revisionType=\"(.*)\">$"); //$NON-NLS-1$

    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType,
            PlaceableContentBuilder.PlaceableContent placeableContent, String index) {
        // This type takes no prebuilt content, so callers must go through the text-based or
        // info-based factories.
        throw new UnsupportedOperationException();
    }

    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String index) {
        // Whatever closingType is passed, the placeable's text is the closing tag and no revision
        // info is set.
        return new RevisionPlaceable(closingType, CLOSE_REVISION_VALUE, index);
    }

    /**
     * Formats the tag text from the info and also stores the info object on the placeable, so both
     * describe the same revision; null info gives empty text and passes null to setRevisionInfo.
     */
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String index, RevisionInfo revisionInfo) {
        String placeableText = getPlaceableText(revisionInfo);
        RevisionPlaceable revisionPlaceable = new RevisionPlaceable(closingType, placeableText, index);
        revisionPlaceable.setRevisionInfo(revisionInfo);
        return revisionPlaceable;
    }

    @Override
    public TypedPlaceable createPlaceable(PlaceableClosingType closingType, String text, String index) {
        // Any text that fails the pattern, including the closing tag itself or empty text, ends up
        // with closing-tag text.
        RevisionInfo revisionInfo = getRevisionInfo(text);
        if (revisionInfo != null) {
            return createPlaceable(closingType, index, revisionInfo);
        }
        return createPlaceable(closingType, index);
    }

    @Override
    public String type() {
        return REVISION_PLACEABLE_TYPE;
    }

    private String getPlaceableText(RevisionInfo revisionInfo) {
        if (revisionInfo != null) {
            // The date is written with valueOfNoSeparators so that getRevisionInfo can read it
            // back with the matching parseNoSeparators.
            return String.format(OPEN_REVISION_VALUE, revisionInfo.getAuthor(),
                    UTC.valueOfNoSeparators(revisionInfo.getDate()), revisionInfo.getRevisionTypeValue());
        }
        return ""; //$NON-NLS-1$
    }

    private RevisionInfo getRevisionInfo(String placeableText) {
        RevisionInfo revisionInfo = null;
        Matcher matcher = REVISION_REGEX.matcher(placeableText);
        // Because the pattern is anchored, find() here succeeds only when the whole string
        // matches.
        if (matcher.find()) {
            revisionInfo = new RevisionInfo();
            revisionInfo.setAuthor(matcher.group(1));
            revisionInfo.setDate(UTC.parseNoSeparators(matcher.group(2)));
            revisionInfo.setRevisionTypeFromValue(matcher.group(3));
        }
        return revisionInfo;
    }

}
