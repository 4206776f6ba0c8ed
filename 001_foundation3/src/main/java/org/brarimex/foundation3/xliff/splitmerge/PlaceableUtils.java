package org.brarimex.foundation3.xliff.splitmerge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.placeables.MergedParagraphPlaceable;
import org.brarimex.foundation3.placeables.MergedParagraphPlaceableType;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

/**
 * Placeable helpers for splitting and merging segments.
 */
public class PlaceableUtils {

    private PlaceableUtils() {
    }

    /**
     * Same as {@link #recalculatePlaceablesIDsAndRIDs(List, int)} starting from 1.
     */
    public static void recalculatePlaceablesIDsAndRIDs(List<List<TextHolder>> segments) {
        recalculatePlaceablesIDsAndRIDs(segments, 1);
    }

    /**
     * Numbers the placeables of all lists in order from startId, and gives each tag pair a fresh
     * rid from the same start. A closing tag takes the rid given to the last opening tag with its
     * old rid, even in another list, so pairs stay paired; a closing tag with no such opening gets
     * a rid of its own. Null lists are skipped.
     */
    public static void recalculatePlaceablesIDsAndRIDs(List<List<TextHolder>> segments, int startId) {
        Map<String, String> newRids = new HashMap<String, String>();
        int id = startId;
        int rid = startId;
        for (List<TextHolder> segment : segments) {
            if (segment == null) {
                continue;
            }
            for (TextHolder textHolder : segment) {
                if (!(textHolder instanceof TypedPlaceable)) {
                    continue;
                }
                TypedPlaceable placeable = (TypedPlaceable) textHolder;
                placeable.setIndex(String.valueOf(id++));
                String oldRid = placeable.getReferenceId();
                if (oldRid == null) {
                    continue;
                }
                String newRid = placeable.isOpeningTag() ? null : newRids.get(oldRid);
                if (newRid == null) {
                    newRid = String.valueOf(rid++);
                    if (!placeable.isClosingTag()) {
                        newRids.put(oldRid, newRid);
                    }
                } else if (placeable.isClosingTag()) {
                    newRids.remove(oldRid);
                }
                placeable.setReferenceId(newRid);
            }
        }
    }

    /**
     * Counts the merged-paragraph placeables in the whitespace and sources of the paragraph.
     */
    public static int countParagraphMergePlaceables(XliffParagraph paragraph) {
        int count = 0;
        for (TextHolder textHolder : SegmentationUtils.getContentAsList(paragraph)) {
            if (textHolder instanceof MergedParagraphPlaceable) {
                count++;
            }
        }
        return count;
    }

    public static TypedPlaceable createMergedParagraphPlaceble(String id) {
        return MergedParagraphPlaceableType.createInstance().createPlaceable(PlaceableClosingType.STANDALONE, id);
    }

    /**
     * Puts the opening tags of in into opening and everything else into nonOpening, in order.
     */
    public static void separateOpeningNonOpeningTags(List<TextHolder> in, List<TextHolder> opening,
            List<TextHolder> nonOpening) {
        for (TextHolder textHolder : in) {
            if (textHolder instanceof TypedPlaceable && ((TypedPlaceable) textHolder).isOpeningTag()) {
                opening.add(textHolder);
            } else {
                nonOpening.add(textHolder);
            }
        }
    }

    /**
     * Returns the first placeable of the segment with the placeable's rid and the inverse of the
     * given closing type, or null.
     */
    public static TypedPlaceable getExactBuddyFromSegment(List<TextHolder> segment, TypedPlaceable placeable,
            PlaceableClosingType closingType) {
        String rid = placeable.getReferenceId();
        PlaceableClosingType buddyClosingType = PlaceableClosingType.invertClosingType(closingType);
        for (TextHolder textHolder : segment) {
            if (textHolder instanceof TypedPlaceable) {
                TypedPlaceable candidate = (TypedPlaceable) textHolder;
                if (rid != null && rid.equals(candidate.getReferenceId())
                        && candidate.getClosingType() == buddyClosingType) {
                    return candidate;
                }
            }
        }
        return null;
    }
}
