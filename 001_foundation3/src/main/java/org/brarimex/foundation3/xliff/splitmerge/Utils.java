/*
 * Static helpers for placeable tags in a flat TextHolder list, used when splitting segments and
 * building them again. A tag counts as isolated by RID: an opening tag with no same-RID placeable
 * after it, or a closing tag with none before it. The same test drives the closing-tag search used
 * to pair tags across a split and the conversion of a list into segment or whitespace translatable
 * content.
 */
package org.brarimex.foundation3.xliff.splitmerge;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;

public class Utils
{
    /**
     * Returns, in list order, each closing tag that has no other placeable with its RID earlier in
     * the list.
     */
    public static List<TextHolder> findIsolatedClosingTags(List<TextHolder> content)
    {
        List<TextHolder> isolatedOpenTags = new ArrayList<TextHolder>();
        for (TextHolder textHolder : content)
        {
            if (textHolder instanceof TypedPlaceable)
            {
                TypedPlaceable placeable = (TypedPlaceable) textHolder;
                if (placeable.isClosingTag() && isTagIsolatedInSegment(content, placeable))
                {
                    isolatedOpenTags.add(placeable);
                }
            }
        }
        return isolatedOpenTags;
    }

    /**
     * For each closing tag in turn, adds the first opening tag in the list with the same RID. A
     * closing tag with no match adds nothing, so the result can be shorter than the input. Each
     * closing tag's RID must be non-null.
     */
    public static List<TextHolder> findPairedOpenTags(List<TextHolder> segment, List<TextHolder> closingTags)
    {
        List<TextHolder> openingTags = new ArrayList<TextHolder>();
        for (TextHolder textHolder : closingTags)
        {
            TypedPlaceable closingPlaceable = (TypedPlaceable) textHolder;
            for (TextHolder textHolderOpening : segment)
            {
                if (textHolderOpening instanceof TypedPlaceable)
                {
                    TypedPlaceable placeable = (TypedPlaceable) textHolderOpening;
                    if (placeable.isOpeningTag() && closingPlaceable.getReferenceId().equals(placeable.getReferenceId()))
                    {
                        openingTags.add(placeable);
                        break;
                    }
                }
            }
        }
        return openingTags;
    }

    public static TranslatableContentBuilder.TranslatableContent getSegmentTranslatableContentFromTextHolders(List<TextHolder> textHolders)
    {
        return getTranslatableContentFromTextHolders(textHolders, false);
    }

    public static TranslatableContentBuilder.TranslatableContent getWhitespaceTranslatableContentFromTextHolders(List<TextHolder> textHolders)
    {
        return getTranslatableContentFromTextHolders(textHolders, true);
    }

    /**
     * A null or empty RID is never isolated. The tag must be in the list, since the index search
     * runs until equals matches. An OPEN tag is checked against everything after it and a CLOSE
     * tag against everything before it; for any other type the range covers the whole list, tag
     * included, so the result is false. Example: in [open r1, text, close r1] neither tag is
     * isolated, while in [text, close r1] the close is isolated.
     */
    public static boolean isTagIsolatedInSegment(List<TextHolder> segment, TypedPlaceable tag)
    {
        String rid = tag.getReferenceId();
        if (StringUtils.isEmpty(rid))
        {
            return false;
        }

        int start = 0;
        int end = 0;
        int tagIndex = 0;

        // find input tag in segment
        while (!segment.get(tagIndex).equals(tag))
        {
            tagIndex++;
        }

        end = segment.size();

        if (tag.getClosingType() == PlaceableClosingType.OPEN)
        {
            start = tagIndex + 1;
        }
        else if (tag.getClosingType() == PlaceableClosingType.CLOSE)
        {
            end = tagIndex;
        }

        for (; start < end; start++)
        {
            TextHolder textHolder = segment.get(start);

            if (textHolder instanceof TypedPlaceable)
            {
                // Find only tags with same RID
                TypedPlaceable otherTag = (TypedPlaceable) textHolder;
                if (rid.equals(otherTag.getReferenceId()))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Each placeable is tested for isolation against the whole list being converted; text holders
     * with null or empty text are skipped.
     */
    private static TranslatableContentBuilder.TranslatableContent getTranslatableContentFromTextHolders(List<TextHolder> textHolders,
            boolean isWhitespace)
    {
        TranslatableContentBuilder builder;
        if (isWhitespace)
        {
            builder = new XliffTranslatableContentBuilder(TranslatableContentBuilder.TranslatableContentType.WHITESPACE);
        }
        else
        {
            builder = new XliffTranslatableContentBuilder(TranslatableContentBuilder.TranslatableContentType.SEGMENT);
        }

        for (TextHolder textHolder : textHolders)
        {
            if (textHolder instanceof TypedPlaceable)
            {
                TypedPlaceable tag = (TypedPlaceable) textHolder;

                // if tag is isolated set to builder as isolatedPlaceable,
                // otherwise set as placeable
                if (isTagIsolatedInSegment(textHolders, tag))
                {
                    builder.addIsolatedPlaceable(tag);
                }
                else
                {
                    builder.addPlaceable(tag);
                }
            }
            else if (StringUtils.isNotEmpty(textHolder.getText()))
            {
                builder.addText(textHolder.getText());
            }
        }

        return builder.getTranslatableContent();
    }
}
