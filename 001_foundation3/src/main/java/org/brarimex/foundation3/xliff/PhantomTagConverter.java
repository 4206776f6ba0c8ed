/*
 * Adds fake (phantom) placeables so that each XLIFF segment has no unmatched tags, and removes
 * them again. breakIsolated walks a paragraph's segments. For each isolated tag, it adds a fake
 * counterpart at the segment edge, taking that counterpart's content from the partner tag found
 * elsewhere in the paragraph. It also wraps the segment in fake pairs copied from renderable
 * formatting tags that open before it and close after it. Source is processed before target, so
 * the target reuses the ids assigned during the source pass. unbreakIsolated drops the fake tags
 * and marks their partners as isolated again, while fixBrokenPairs does the pairing for two given
 * segments.
 */
package org.brarimex.foundation3.xliff;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.placeables.DefaultPlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder.PlaceableContent;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffParagraph.XliffSegmentIterator;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffWhitespace;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentException;
import org.brarimex.foundation3.xliff.splitmerge.SegmentationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fake placeables converter.
 */
public class PhantomTagConverter {

    /**
     * One formatting tag that opens before a segment, matched with its partner that closes after
     * it, as found by collectSurroundingFormattingTags.
     */
    private static class TagPair {
        TypedPlaceable close;
        /**
         * idOpen, idClose and rid are filled with fresh negative numbers only on the source pass
         * of addPairedFormattingTags; the target pass reads them back, so source and target
         * phantoms share the same ids.
         */
        String idClose;
        String idOpen;
        TypedPlaceable open;
        String rid;

        public TagPair(TypedPlaceable open, TypedPlaceable close) {
            this.open = open;
            this.close = close;
        }
    }

    private static final Logger _logger = LoggerFactory.getLogger(PhantomTagConverter.class);

    /**
     * Command-line run: loads the document named by the first argument, adds phantom tags to each
     * paragraph, and writes the result to test-fake.txlf in the working directory; it throws
     * ArrayIndexOutOfBoundsException when no argument is given.
     */
    public static void main(String args[]) throws XliffTranslatableContentException {
        PhantomTagConverter converter = new PhantomTagConverter();
        XliffDocument doc = new XliffDocument(new File(args[0]));
        for (XliffParagraph para : doc.getParagraphIterator()) {
            converter.breakIsolated(para);
            // The paragraph is updated after its segments change, and before the document is
            // saved.
            para.update();
        }
        doc.save(new File("test-fake.txlf"));
    }

    /**
     * Counters for fake tag indexes and fake pair reference ids, counted down from -1 and reset
     * for each paragraph by breakIsolated; fixBrokenPairs draws from phantomId without resetting
     * it.
     */
    private int phantomId = -1;
    private int phantomPairId = -1;

    /**
     * When true, buddiesNotEqual also accepts an open/close pair that shares one index, and
     * getIsolatedId matches tags by reference id instead of by index.
     */
    private boolean enhancedTagsPairing = false;

    public PhantomTagConverter() {
    }

    /**
     * Converts every segment of the paragraph in place; the caller still has to call update on the
     * paragraph, as main does.
     */
    public void breakIsolated(XliffParagraph paragraph) {
        // Skips paragraphs that already hold a fake tag, so running twice does not add a second
        // layer of phantoms; it also skips paragraphs with no tags at all.
        if (containsFakeTagsOrNoTags(paragraph)) {
            return;
        }
        phantomId = -1;
        phantomPairId = -1;
        XliffSegmentIterator it = paragraph.getSegmentsIterator();
        while (it.hasNext()) {
            XliffSegment segment = it.next();
            breakIsolated(paragraph, segment);
        }
    }

    /**
     * Repairs pairs broken across two segments; only the source side of each segment is read and
     * rewritten. The first segment keeps its content and gets phantom closing tags appended. The
     * second segment gets phantom opening tags prepended before its content.
     */
    public void fixBrokenPairs(XliffSegment firstSegment, XliffSegment secondSegment, boolean splitting) {
        Pair<List<TypedPlaceable>> newOpening = new Pair<List<TypedPlaceable>>(new ArrayList<TypedPlaceable>(),
                new ArrayList<TypedPlaceable>());
        Pair<List<TypedPlaceable>> newClosing = new Pair<List<TypedPlaceable>>(new ArrayList<TypedPlaceable>(),
                new ArrayList<TypedPlaceable>());
        Pair<List<TextHolder>> originalContent = new Pair<List<TextHolder>>(new ArrayList<TextHolder>(),
                new ArrayList<TextHolder>());
        Pair<XliffSegment> segments = new Pair<XliffSegment>(firstSegment, secondSegment);
        // Fills the three pairs in one pass: phantom openers, phantom closers, and each segment's
        // original text and tags in order.
        pairIsolatedTags(segments, splitting, newOpening, newClosing, originalContent);

        TranslatableContentBuilder builder = new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT);
        for (TextHolder textOrTag : originalContent.getFirstMember()) {
            if (textOrTag instanceof TypedPlaceable) {
                // Whether an original tag is written as isolated is decided by SegmentationUtils
                // against the phantom closers appended to this segment.
                if (SegmentationUtils.isTagIsolated(newClosing.getFirstMember(), (TypedPlaceable) textOrTag)) {
                    builder.addIsolatedPlaceable((TypedPlaceable) textOrTag);
                } else {
                    builder.addPlaceable((TypedPlaceable) textOrTag);
                }
            } else {
                builder.addText(textOrTag.getText());
            }
        }
        // The closers are appended after the content; they were inserted at the front of the list,
        // so the latest opening tag is closed first.
        for (TypedPlaceable tag : newClosing.getFirstMember()) {
            builder.addPlaceable(tag);
        }
        segments.getFirstMember().getSource().update(builder.getTranslatableContent());

        // The second segment is rebuilt with a new builder so nothing from the first segment
        // carries over.
        builder = new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT);
        for (TypedPlaceable tag : newOpening.getSecondMember()) {
            builder.addPlaceable(tag);
        }
        for (TextHolder textOrTag : originalContent.getSecondMember()) {
            if (textOrTag instanceof TypedPlaceable) {
                if (SegmentationUtils.isTagIsolated(newOpening.getSecondMember(), (TypedPlaceable) textOrTag)) {
                    builder.addIsolatedPlaceable((TypedPlaceable) textOrTag);
                } else {
                    builder.addPlaceable((TypedPlaceable) textOrTag);
                }
            } else {
                builder.addText(textOrTag.getText());
            }
        }
        segments.getSecondMember().getSource().update(builder.getTranslatableContent());
    }

    /**
     * Returns a copy of the segment without fake tags: the whole paragraph is copied and unbroken,
     * and the segment with the same id is looked up in that copy, so the caller receives the
     * copy's segment.
     */
    public XliffSegment removeFakePlaceables(XliffSegment segment) {
        XliffParagraph paragraph = segment.getParagraph().copyParagraph();
        unbreakIsolated(paragraph);
        return paragraph.getSegmentById(segment.getId());
    }

    /**
     * Reverses breakIsolated for every segment in the paragraph; segments without fake tags are
     * left unchanged.
     */
    public void unbreakIsolated(XliffParagraph paragraph) {
        XliffSegmentIterator it = paragraph.getSegmentsIterator();
        while (it.hasNext()) {
            XliffSegment segment = it.next();
            unbreakIsolated(segment);
        }
    }

    public boolean isEnhancedTagsPairing() {
        return enhancedTagsPairing;
    }

    public void setEnhancedTagsPairing(boolean enhancedTagsPairing) {
        this.enhancedTagsPairing = enhancedTagsPairing;
    }

    /**
     * Wraps the segment in fake pairs, one per surrounding formatting tag pair. It walks the list
     * backwards, inserting openers at the front and appending closers. For pairs [bold, italic],
     * the result is before = [bold-open, italic-open, ...existing] and after = [...existing,
     * italic-close, bold-close]. The pairs therefore nest correctly and sit outside the phantoms
     * made for isolated tags.
     */
    private void addPairedFormattingTags(List<TagPair> surroundingTags, List<TypedPlaceable> phantomsBefore, List<TypedPlaceable> phantomsAfter, boolean isTarget) {
        for (int i = surroundingTags.size() - 1; i >= 0; i--) {
            TagPair pair = surroundingTags.get(i);
            // Only the source pass draws new ids; the target pass must come after it with the same
            // TagPair list, or the ids would still be null.
            if (!isTarget) {
                pair.rid = String.valueOf(phantomPairId--);
                pair.idOpen = String.valueOf(phantomId--);
                pair.idClose = String.valueOf(phantomId--);
            }
            TypedPlaceable phantomOpen = new TypedPlaceable(PlaceableClosingType.OPEN, pair.open.getContent(), pair.open.getType(), pair.idOpen);
            phantomOpen.setFake(true);
            phantomOpen.setReferenceId(pair.rid);
            phantomsBefore.add(0, phantomOpen);

            TypedPlaceable phantomClose = new TypedPlaceable(PlaceableClosingType.CLOSE, pair.close.getContent(), pair.close.getType(), pair.idClose);
            phantomClose.setFake(true);
            phantomClose.setReferenceId(pair.rid);
            phantomsAfter.add(phantomClose);
        }
    }

    /**
     * Builds the new content for one source or target: phantom openers, then the original text and
     * tags in their original order, then phantom closers. Original tags are added through
     * addPlaceable and not addIsolatedPlaceable.
     */
    private TranslatableContent breakIsolated(XliffParagraph paragraph, AbstractXliffContent segment, List<TagPair> surroundingTags, boolean isTarget) {
        XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT);
        List<TypedPlaceable> phantomsBefore = new ArrayList<TypedPlaceable>();
        List<TextHolder> between = new ArrayList<TextHolder>();
        List<TypedPlaceable> phantomsAfter = new ArrayList<TypedPlaceable>();
        pairIsolatedTags(paragraph, segment, phantomsBefore, between, phantomsAfter);
        // Surrounding pairs are added after the isolated-tag phantoms, so they end up outermost.
        addPairedFormattingTags(surroundingTags, phantomsBefore, phantomsAfter, isTarget);

        for (TypedPlaceable tag : phantomsBefore) {
            builder.addPlaceable(tag);
        }
        for (TextHolder textOrTag : between) {
            if (textOrTag instanceof TypedPlaceable) {
                builder.addPlaceable((TypedPlaceable) textOrTag);
            } else {
                builder.addText(textOrTag.getText());
            }
        }
        for (TypedPlaceable tag : phantomsAfter) {
            builder.addPlaceable(tag);
        }
        return builder.getTranslatableContent();
    }

    /**
     * The surrounding pairs are collected once and shared by source and target, so both get the
     * same fake pairs with the same ids.
     */
    private void breakIsolated(XliffParagraph paragraph, XliffSegment segment) {
        ArrayList<TagPair> surroundingTags = new ArrayList<TagPair>();
        collectSurroundingFormattingTags(paragraph, segment, surroundingTags);
        XliffSource source = segment.getSource();
        XliffTarget target = segment.getTarget();
        // Source must be converted before target because the source pass assigns the TagPair ids
        // that the target pass reuses.
        source.update(breakIsolated(paragraph, source, surroundingTags, false));
        if (target != null) {
            target.update(breakIsolated(paragraph, target, surroundingTags, true));
        }
    }

    /**
     * Appends to list every tag in the content that is not fake and that XliffUtils treats as a
     * renderable formatting tag; null content, such as a missing whitespace block, adds nothing.
     */
    private void collectFormattingTags(AbstractXliffContent segment, List<TypedPlaceable> list) {
        if (segment == null) {
            return;
        }
        List<TextHolder> content = XliffUtils.getContentAsList(segment);
        for (TextHolder holder : content) {
            if ((holder instanceof TypedPlaceable)) {
                TypedPlaceable tag = (TypedPlaceable) holder;
                if (!tag.isFake() && XliffUtils.isRenderableFormattingTag((TypedPlaceable) holder)) {
                    list.add((TypedPlaceable) holder);
                }
            }
        }
    }

    /**
     * Splits the paragraph's formatting tags into those before and those after the given segment,
     * then pairs them. Only the sources of other segments and the whitespace blocks are read,
     * never targets. Each before-tag is paired with the first after-tag that has the same
     * reference id and a different index.
     */
    private void collectSurroundingFormattingTags(XliffParagraph paragraph, XliffSegment segment, List<TagPair> surroundingTags) {
        List<TypedPlaceable> before = new ArrayList<TypedPlaceable>();
        List<TypedPlaceable> after = new ArrayList<TypedPlaceable>();
        List<TypedPlaceable> collect = before;
        XliffSegmentIterator it = paragraph.getSegmentsIterator();
        while (it.hasNext()) {
            XliffSegment temp = it.next();
            // The current segment's leading whitespace still counts as before the segment, because
            // the switch to the after list happens only once the segment itself is reached.
            collectFormattingTags(temp.getBeforeWhitespace(), collect);
            // The current segment's own source is skipped; its tags are handled by
            // pairIsolatedTags instead.
            if (temp.getId().equals(segment.getId())) {
                collect = after;
            } else {
                collectFormattingTags(temp.getSource(), collect);
            }
            collectFormattingTags(temp.getAfterWhitespace(), collect);
        }
        // A before-tag with no partner after the segment is dropped, so it produces no fake pair.
        for (TypedPlaceable tagOpen : before) {
            TypedPlaceable tagClose = findIsolatedBuddy2(after, tagOpen);
            if (tagClose != null) {
                surroundingTags.add(new TagPair(tagOpen, tagClose));
            }
        }
    }

    /**
     * Scans each segment's source, leading whitespace and trailing whitespace; targets are not
     * inspected. It returns true as soon as one fake tag is seen. Otherwise it returns true only
     * when no tag was found anywhere.
     */
    private boolean containsFakeTagsOrNoTags(XliffParagraph paragraph) {
        boolean containsTags = false;
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
            for (TextHolder textHolder : segment.getSource().getTextHolderIterator()) {
                if (textHolder instanceof TypedPlaceable) {
                    TypedPlaceable tag = (TypedPlaceable) textHolder;
                    containsTags = true;
                    if (tag.isFake()) {
                        return true;
                    }
                }
            }
            XliffWhitespace ws = segment.getBeforeWhitespace();
            if (ws != null) {
                for (TextHolder textHolder : ws.getTextHolderIterator()) {
                    if (textHolder instanceof TypedPlaceable) {
                        TypedPlaceable tag = (TypedPlaceable) textHolder;
                        containsTags = true;
                        if (tag.isFake()) {
                            return true;
                        }
                    }
                }
            }
            ws = segment.getAfterWhitespace();
            if (ws != null) {
                for (TextHolder textHolder : ws.getTextHolderIterator()) {
                    if (textHolder instanceof TypedPlaceable) {
                        TypedPlaceable tag = (TypedPlaceable) textHolder;
                        containsTags = true;
                        if (tag.isFake()) {
                            return true;
                        }
                    }
                }
            }
        }
        return !containsTags;
    }

    /**
     * Returns the first tag whose reference id matches and whose index differs, or null when there
     * is none; the tag's reference id must be non-null or equals throws.
     */
    private TypedPlaceable findIsolatedBuddy(Iterable<TextHolder> textHolderIterator, TypedPlaceable tag) {
        String id = tag.getIndex();
        String rid = tag.getReferenceId();

        for (TextHolder holder : textHolderIterator) {
            if ((holder instanceof TypedPlaceable)) {
                TypedPlaceable tempTag = (TypedPlaceable) holder;
                if (!id.equals(tempTag.getIndex()) && rid.equals(tempTag.getReferenceId())) {
                    return tempTag;
                }
            }
        }
        return null;
    }
    
    /**
     * Same match as the Iterable version, but a missing partner throws RuntimeException. Passing a
     * List-typed argument selects this overload, as unbreakIsolated does, because List is the more
     * specific type.
     */
    private TypedPlaceable findIsolatedBuddy(List<TextHolder> content, TypedPlaceable tag) {
        String id = tag.getIndex();
        String rid = tag.getReferenceId();

        for (TextHolder holder : content) {
            if ((holder instanceof TypedPlaceable)) {
                TypedPlaceable tempTag = (TypedPlaceable) holder;
                if (!id.equals(tempTag.getIndex()) && rid.equals(tempTag.getReferenceId())) {
                    return tempTag;
                }
            }
        }
        throw new RuntimeException("Buddy of tag not found");
    }

    /**
     * Searches the source, leading whitespace and trailing whitespace of every segment in
     * paragraph order, and returns the first tag with the same reference id that buddiesNotEqual
     * accepts. Targets are not searched. It returns null when nothing matches.
     */
    private TypedPlaceable findIsolatedBuddy(XliffParagraph paragraph, TypedPlaceable tag) {
        String rid = tag.getReferenceId();

        XliffSegmentIterator it = paragraph.getSegmentsIterator();
        while (it.hasNext()) {
            XliffSegment segment = it.next();
            for (TextHolder textHolder : segment.getSource().getTextHolderIterator()) {
                if ((textHolder instanceof TypedPlaceable)) {
                    TypedPlaceable buddy = (TypedPlaceable) textHolder;
                    if (rid.equals(buddy.getReferenceId()) && buddiesNotEqual(tag, buddy)) {
                        return buddy;
                    }
                }
            }
            XliffWhitespace ws = segment.getBeforeWhitespace();
            if (ws != null) {
                for (TextHolder textHolder : ws.getTextHolderIterator()) {
                    if ((textHolder instanceof TypedPlaceable)) {
                        TypedPlaceable buddy = (TypedPlaceable) textHolder;
                        if (rid.equals(buddy.getReferenceId()) && buddiesNotEqual(tag, buddy)) {
                            return buddy;
                        }
                    }
                }
            }
            ws = segment.getAfterWhitespace();
            if (ws != null) {
                for (TextHolder textHolder : ws.getTextHolderIterator()) {
                    if ((textHolder instanceof TypedPlaceable)) {
                        TypedPlaceable buddy = (TypedPlaceable) textHolder;
                        if (rid.equals(buddy.getReferenceId()) && buddiesNotEqual(tag, buddy)) {
                            return buddy;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * In plain mode a buddy must have a different index. In enhanced mode, a tag with the same
     * index still qualifies when one tag is opening and the other closing; for example, open "3"
     * and close "3" with matching reference ids are accepted only in enhanced mode.
     */
    private boolean buddiesNotEqual(TypedPlaceable tag, TypedPlaceable buddy) {
        return isEnhancedTagsPairing() ? !tag.getIndex().equals(buddy.getIndex()) 
                || tag.isClosingTag() && buddy.isOpeningTag()
                || tag.isOpeningTag() && buddy.isClosingTag()
                : !tag.getIndex().equals(buddy.getIndex());
        
    }

    /**
     * Same rule as findIsolatedBuddy over a list of tags, and it returns null when nothing
     * matches; collectSurroundingFormattingTags uses it.
     */
    private TypedPlaceable findIsolatedBuddy2(List<TypedPlaceable> tags, TypedPlaceable tag) {
        String id = tag.getIndex();
        String rid = tag.getReferenceId();

        for (TypedPlaceable tempTag : tags) {
            if (!id.equals(tempTag.getIndex()) && rid.equals(tempTag.getReferenceId())) {
                return tempTag;
            }
        }
        return null;
    }

    /**
     * Lets unbreakIsolated leave content with no fake tags untouched.
     */
    private boolean hasFakePlaceable(AbstractXliffContent segment) {
        for (TextHolder textHolder : segment.getTextHolderIterator()) {
            if (textHolder instanceof TypedPlaceable) {
                TypedPlaceable tag = (TypedPlaceable) textHolder;
                if (tag.isFake()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each isolated source tag in one segment, looks for its buddy in the other segment's
     * source. An isolated opener gets a phantom closer inserted at the front of its segment's
     * closing list, and an isolated closer gets a phantom opener appended to its opening list. A
     * phantom takes its content from the buddy, its type from the tag, the tag's reference id and
     * a fresh negative index. Tags without a buddy in the other segment get no phantom. Every
     * original holder is copied in order into originalContent.
     */
    private void pairIsolatedTags(Pair<XliffSegment> segments, boolean splitting, Pair<List<TypedPlaceable>> newOpening,
            Pair<List<TypedPlaceable>> newClosing, Pair<List<TextHolder>> originalContent) {
        for (TextHolder textHolder : segments.getFirstMember().getSource().getTextHolderIterator()) {
            if (textHolder instanceof TypedPlaceable) {
                TypedPlaceable tag = (TypedPlaceable) textHolder;
                if (tag.isIsolated()) {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("Looking for buddy of tag " + tag.getIndex() + ":" + tag.getReferenceId());
                    }
                    TypedPlaceable buddyTag = findIsolatedBuddy(segments
                            .getSecondMember().getSource().getTextHolderIterator(), tag);
                    if (buddyTag != null) {
                        PlaceableContent buddyContent = buddyTag.getContent();
                        if (_logger.isDebugEnabled()) {
                            _logger.debug("Found buddy tag " + buddyTag.getIndex() + ":" + buddyTag.getReferenceId()
                                    + ": " + buddyTag.getText());
                        }
                        if (tag.isOpeningTag()) {
                            TypedPlaceable phantomTag = new TypedPlaceable(PlaceableClosingType.CLOSE, buddyContent,
                                    tag.getType(), String.valueOf(phantomId--));
                            phantomTag.setFake(true);
                            phantomTag.setReferenceId(tag.getReferenceId());
                            newClosing.getFirstMember().add(0, phantomTag);
                        } else {
                            TypedPlaceable phantomTag = new TypedPlaceable(PlaceableClosingType.OPEN, buddyContent,
                                    tag.getType(), String.valueOf(phantomId--));
                            phantomTag.setFake(true);
                            phantomTag.setReferenceId(tag.getReferenceId());
                            newOpening.getFirstMember().add(phantomTag);
                        }
                    }
                }
                originalContent.getFirstMember().add(tag);
            } else {
                originalContent.getFirstMember().add(textHolder);
            }
        }
        for (TextHolder textHolder : segments.getSecondMember().getSource().getTextHolderIterator()) {
            if (textHolder instanceof TypedPlaceable) {
                TypedPlaceable tag = (TypedPlaceable) textHolder;
                if (tag.isIsolated()) {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("Looking for buddy of tag " + tag.getIndex() + ":" + tag.getReferenceId());
                    }
                    TypedPlaceable buddyTag = findIsolatedBuddy(segments
                            .getFirstMember().getSource().getTextHolderIterator(), tag);
                    if (buddyTag != null) {
                        PlaceableContent buddyContent = buddyTag.getContent();
                        if (_logger.isDebugEnabled()) {
                            _logger.debug("Found buddy tag " + buddyTag.getIndex() + ":" + buddyTag.getReferenceId()
                                    + ": " + buddyTag.getText());
                        }
                        if (tag.isOpeningTag()) {
                            TypedPlaceable phantomTag = new TypedPlaceable(PlaceableClosingType.CLOSE, buddyContent,
                                    tag.getType(), String.valueOf(phantomId--));
                            phantomTag.setFake(true);
                            phantomTag.setReferenceId(tag.getReferenceId());
                            newClosing.getSecondMember().add(0, phantomTag);
                        } else {
                            TypedPlaceable phantomTag = new TypedPlaceable(PlaceableClosingType.OPEN, buddyContent,
                                    tag.getType(), String.valueOf(phantomId--));
                            phantomTag.setFake(true);
                            phantomTag.setReferenceId(tag.getReferenceId());
                            newOpening.getSecondMember().add(phantomTag);
                        }
                    }
                }
                originalContent.getSecondMember().add(tag);
            } else {
                originalContent.getSecondMember().add(textHolder);
            }
        }
        // When splitting, the negative indexes in each segment are renumbered from -1 in document
        // order: openers, original tags, closers. For example, original tags "1" and "-3" with
        // closer "-5" become "1", "-1" and "-2".
        if (splitting) {
            recalculateSegmentIsolatedTagsIds(Stream.of(newOpening.getFirstMember(), getTagsFromContent(originalContent.getFirstMember()), newClosing.getFirstMember()));
            recalculateSegmentIsolatedTagsIds(Stream.of(newOpening.getSecondMember(), getTagsFromContent(originalContent.getSecondMember()), newClosing.getSecondMember()));
        }
    }

    /**
     * The counter carries over from one list to the next, so the new indexes keep running across
     * all three lists of one segment.
     */
    private void recalculateSegmentIsolatedTagsIds(Stream<List<TypedPlaceable>> segmentTags) {
        int currentId = -1;
        for (List<TypedPlaceable> tags : segmentTags.collect(Collectors.toList())) {
            currentId = recalculateIsolatedTagIds(currentId, tags);
        }
    }

    /**
     * Paragraph-wide version used by breakIsolated. Every isolated tag gets a phantom, whether or
     * not its buddy is found. Phantom closers are inserted at the front of phantomsAfter: openers
     * A then B give [B-close, A-close]. Phantom openers are appended to phantomsBefore in the
     * order their closers appear.
     */
    private void pairIsolatedTags(XliffParagraph paragraph, AbstractXliffContent segment,
            List<TypedPlaceable> phantomsBefore, List<TextHolder> between, List<TypedPlaceable> phantomsAfter) {
        for (TextHolder textHolder : segment.getTextHolderIterator()) {
            if (textHolder instanceof TypedPlaceable) {
                TypedPlaceable tag = (TypedPlaceable) textHolder;
                if (tag.isIsolated()) {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("Looking for buddy of tag " + tag.getIndex() + ":" + tag.getReferenceId());
                    }
                    // Stays null when there is no buddy and the tag is empty, so the phantom is
                    // created with null content.
                    PlaceableContent buddyContent = null;
                    TypedPlaceable buddyTag = findIsolatedBuddy(paragraph, tag);
                    if (buddyTag != null) {
                        buddyContent = buddyTag.getContent();
                        if (_logger.isDebugEnabled()) {
                            _logger.debug("Found buddy tag " + buddyTag.getIndex() + ":" + buddyTag.getReferenceId()
                                    + ": " + buddyTag.getText());
                        }
                    } else {
                        // A missing buddy of a non-empty tag gets a placeholder content holding
                        // the text "FAKE".
                        if (!tag.isEmpty()) {
                            PlaceableContentBuilder fakeBuilder = new DefaultPlaceableContentBuilder();
                            fakeBuilder.addText("FAKE");
                            buddyContent = fakeBuilder.getPlaceableContent();
                        }
                    }
                    if (tag.isOpeningTag()) {
                        TypedPlaceable phantomTag = new TypedPlaceable(PlaceableClosingType.CLOSE, buddyContent,
                                tag.getType(), String.valueOf(phantomId--));
                        phantomTag.setFake(true);
                        phantomTag.setReferenceId(tag.getReferenceId());
                        phantomsAfter.add(0, phantomTag);
                    } else {
                        TypedPlaceable phantomTag = new TypedPlaceable(PlaceableClosingType.OPEN, buddyContent,
                                tag.getType(), String.valueOf(phantomId--));
                        phantomTag.setFake(true);
                        phantomTag.setReferenceId(tag.getReferenceId());
                        phantomsBefore.add(phantomTag);
                    }
                }
                between.add(tag);
            } else {
                between.add(textHolder);
            }
        }
    }

    /**
     * Removes fake tags from one content list and marks their partners as isolated again. Each
     * fake tag must have a partner in the same list, or findIsolatedBuddy throws. A
     * surrounding-pair phantom finds its fellow phantom, which is dropped as well. Text holders
     * that are null or empty are dropped when rebuilding.
     */
    private TranslatableContent unbreakIsolated(List<TextHolder> textHolderList) {
        List<TextHolder> content = textHolderList;
        List<TextHolder> newContent = new ArrayList<TextHolder>();
        List<String> isolatedTagIds = new ArrayList<String>();
        for (TextHolder textHolder : textHolderList) {
            if (textHolder instanceof TypedPlaceable) {
                TypedPlaceable tag = (TypedPlaceable) textHolder;
                if (tag.isFake()) {
                    // The partner is searched in the full original list, including fake tags, not
                    // in newContent.
                    TypedPlaceable buddy = findIsolatedBuddy(content, tag);
                    isolatedTagIds.add(getIsolatedId(buddy));
                } else {
                    newContent.add(tag);
                }
            } else {
                newContent.add(textHolder);
            }
        }
        XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT);
        for (TextHolder textOrTag : newContent) {
            if (textOrTag instanceof TypedPlaceable) {
                TypedPlaceable tag = (TypedPlaceable) textOrTag;
                // The real tag is written as isolated when its key, index or reference id
                // depending on the mode, was recorded for a removed fake tag.
                if (isolatedTagIds.contains(getIsolatedId(tag))) {
                    builder.addIsolatedPlaceable(tag);
                } else {
                    builder.addPlaceable(tag);
                }
            } else {
                if (StringUtils.isNotEmpty(textOrTag.getText())) {
                    builder.addText(textOrTag.getText());
                }
            }
        }
        return builder.getTranslatableContent();
    }

    /**
     * In enhanced mode every tag sharing a reference id with a removed fake tag becomes isolated;
     * in plain mode only the tag with the partner's index does.
     */
    private String getIsolatedId(TypedPlaceable tag) {
        return isEnhancedTagsPairing() ? tag.getReferenceId() : tag.getIndex();
    }

    /**
     * Target is optional; each side is rebuilt only when it holds at least one fake tag.
     */
    private void unbreakIsolated(XliffSegment segment) {
        XliffSource source = segment.getSource();
        XliffTarget target = segment.getTarget();
        if (hasFakePlaceable(source)) {
            source.update(unbreakIsolated(XliffUtils.getContentAsList(source)));
        }
        if (target != null && hasFakePlaceable(target)) {
            target.update(unbreakIsolated(XliffUtils.getContentAsList(target)));
        }
    }

    /**
     * Gives each tag with a negative index the next number from currentId downwards and returns
     * the next free value; non-negative indexes keep their value. A null or empty list returns
     * currentId unchanged, and an index that is not an integer throws NumberFormatException.
     */
    private int recalculateIsolatedTagIds(int currentId, List<TypedPlaceable> tags) {
        if (tags != null && tags.size() > 0) {
            for (TypedPlaceable tag : tags) {
                if (Integer.parseInt(tag.getIndex()) < 0) {
                    tag.setIndex(String.valueOf(currentId));
                    currentId--;
                }
            }
        }
        return currentId;
    }
    
    /**
     * Keeps only the tags, in order, so their indexes can be renumbered together with the phantom
     * lists.
     */
    private List<TypedPlaceable> getTagsFromContent(List<TextHolder> content) {
        List<TypedPlaceable> tags = new ArrayList<TypedPlaceable>();
        for (TextHolder textHolder : content) {
            if (textHolder instanceof TypedPlaceable) {
                tags.add((TypedPlaceable) textHolder);
            }
        }
        return tags;
    }
}
