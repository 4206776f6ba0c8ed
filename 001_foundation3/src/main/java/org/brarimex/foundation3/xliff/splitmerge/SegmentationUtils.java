/*
 * Helpers that turn XLIFF paragraphs into flat lists of text holders and build a paragraph's
 * segmentation and targets back from such lists. When a list is written back, each placeable is
 * added as isolated or paired according to whether another placeable in the same list shares its
 * reference id. isTagIsolatedInSegment is the test that setParagraphSegments and
 * setParagraphTargets both use.
 */
package org.brarimex.foundation3.xliff.splitmerge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;

public class SegmentationUtils {

	/**
	 * The result flattens, for each segment in turn, its leading whitespace, then its source, then
	 * its trailing whitespace, so the boundaries between segments are lost.
	 */
	public static ArrayList<TextHolder> getContentAsList(XliffParagraph paragraph) {
	    ArrayList<TextHolder> result = new ArrayList<>();

	    XliffParagraph.XliffSegmentIterator segments = paragraph.getSegmentsIterator();
	    Iterator iterator = segments.iterator();
	    while (iterator.hasNext()) {
	        XliffSegment segment = (XliffSegment) iterator.next();
	        result.addAll(XliffUtils.getContentAsList(segment.getBeforeWhitespace()));
	        result.addAll(XliffUtils.getContentAsList(segment.getSource()));
	        result.addAll(XliffUtils.getContentAsList(segment.getAfterWhitespace()));
	    }

	    return result;
	}

	/**
	 * Check if tag is isolated at the list of typed placeables Tag could not
	 * have reference ID or at the same list must have not the same refId
	 * 
	 * @param placeables
	 *            - as list
	 * @param tag
	 *            for checking
	 * @return true if tag is isolated.
	 */
	public static boolean isTagIsolated(List<TypedPlaceable> placeables, TypedPlaceable tag) {
	    boolean isIsolated = true;
	    String rid = tag.getReferenceId();
	    // A tag with no reference id is never treated as isolated.
	    if (StringUtils.isEmpty(rid)) {
	        return false;
	    }
	    // If the list holds the tag itself, its own reference id matches, so the result is false;
	    // isTagIsolatedInSegment skips the tag itself instead.
	    for (TypedPlaceable otherTag : placeables) {
	        if (rid.equals(otherTag.getReferenceId())) {
	            return false;
	        }
	    }
	    return isIsolated;
	}

	/**
	 * Check if tag is isolated at the list of placeables Tag could not have
	 * reference ID or at the same list must have not the same refId
	 * 
	 * @param segment
	 *            - as list
	 * @param tag
	 *            for checking
	 * @return true if tag is isolated.
	 */
	public static boolean isTagIsolatedInSegment(List<TextHolder> segment, TypedPlaceable tag) {
	    String rid = tag.getReferenceId();
	    if (StringUtils.isEmpty(rid)) {
	        return false;
	    }
	    for (TextHolder obj : segment) {
	        // The tag itself is skipped with equals, so any placeable equal to it is skipped too.
	        if (!tag.equals(obj) && (obj instanceof TypedPlaceable)) {
	            TypedPlaceable otherTag = (TypedPlaceable) obj;

	            if (rid.equals(otherTag.getReferenceId())) {
	                return false;
	            }
	        }
	    }
	    return true;
	}

	public static void setParagraphSegments(XliffParagraph paragraph, List<List<TextHolder>> segments) {
	    setParagraphSegments(paragraph, segments, false);
	}

	/**
	 * The list interleaves whitespace and segments by index: even entries are whitespace and odd
	 * entries are segments, so the entries at 0, 1 and 2 are whitespace, a segment and whitespace.
	 */
	public static void setParagraphSegments(XliffParagraph paragraph, List<List<TextHolder>> segments,
	        boolean allowEmptySegment) {
	    TranslatableContentBuilder.TranslatableContent[] newSegments = new TranslatableContentBuilder.TranslatableContent[segments.size()];
	    int maxi = segments.size();
	    for (int i = 0; i < maxi; i++) {
	        List<TextHolder> segment = segments.get(i);
	        XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
	                i % 2 == 0 ? TranslatableContentBuilder.TranslatableContentType.WHITESPACE
	                        : TranslatableContentBuilder.TranslatableContentType.SEGMENT);
	        for (TextHolder obj : segment) {
	            if (obj instanceof TypedPlaceable) {
	                TypedPlaceable tag = (TypedPlaceable) obj;

	                // Isolation is judged only within this one entry, so a tag whose partner lies
	                // in another entry is added as isolated.
	                if (SegmentationUtils.isTagIsolatedInSegment(segment, tag)) {
	                    builder.addIsolatedPlaceable(tag);
	                } else {
	                    builder.addPlaceable(tag);
	                }
	            } else {
	                // Text holders with empty text add nothing to the built content.
	                if (StringUtils.isNotEmpty(obj.getText())) {
	                    builder.addText(obj.getText());
	                }
	            }
	        }
	        newSegments[i] = builder.getTranslatableContent();
	    }
	    paragraph.updateSegmentation(newSegments, allowEmptySegment);
	}

	/**
	 * Unlike setParagraphSegments, the list holds one entry per segment, in iteration order and
	 * with no whitespace entries; it needs at least as many entries as the paragraph has segments.
	 */
	public static void setParagraphTargets(XliffParagraph paragraph, List<List<TextHolder>> targets) {
	    int i = 0;
	    XliffParagraph.XliffSegmentIterator segments = paragraph.getSegmentsIterator();
	    while (segments.hasNext()) {
	        XliffSegment segment = segments.next();
	        List<TextHolder> target = targets.get(i);
	        // A null entry leaves that segment's existing target unchanged.
	        if (target != null) {
	            XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
	                    TranslatableContentBuilder.TranslatableContentType.SEGMENT);
	            for (TextHolder textHolder : target) {
	                if (textHolder instanceof TypedPlaceable) {
	                    TypedPlaceable tag = (TypedPlaceable) textHolder;
	                    if (SegmentationUtils.isTagIsolatedInSegment(target, tag)) {
	                        builder.addIsolatedPlaceable(tag);
	                    } else {
	                        builder.addPlaceable(tag);
	                    }
	                } else {
	                    if (StringUtils.isNotEmpty(textHolder.getText())) {
	                        builder.addText(textHolder.getText());
	                    }
	                }
	            }
	            segment.updateTarget(builder.getTranslatableContent());
	        }
	        // The index moves forward for every segment, including those whose entry was null, so
	        // entries stay aligned with the segments.
	        i++;
	    }
	}
}
