/*
 * Scans an XLIFF byte stream one byte at a time and records the byte offsets and lengths of pages,
 * groups, paragraphs and segments in the shared position maps of the base stream. Bytes from '<'
 * to '>' are collected in a temporary buffer, and the completed tag is tested against the base
 * class's patterns. A stack of open groups, with their start offsets and optional page ids, pairs
 * each end tag with its start. A paragraph collects the segments found since it opened, and a page
 * collects the paragraphs found since it opened, so the recorded maps are reset after each is
 * stored.
 */
package org.brarimex.foundation3.xliff.randomaccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.regex.Matcher;

import org.brarimex.foundation3.xliff.model.PagePosition;
import org.brarimex.foundation3.xliff.model.ParagraphIdentifier;
import org.brarimex.foundation3.xliff.model.ParagraphPosition;
import org.brarimex.foundation3.xliff.model.SegmentPosition;

public class SimplifiedRandomAccesInputStream extends RandomAccessInputStream {

    public SimplifiedRandomAccesInputStream(File inputFile, RandomAccessInputStreamType randomAccessInputStreamType)
            throws FileNotFoundException {
        super(inputFile, randomAccessInputStreamType);
    }

    @Override
    protected void findPositions(int nextByte, int bufferPosition) {
        // A tag starts here, and its absolute offset (buffer start plus position in the buffer) is
        // kept as the start of whatever element the tag turns out to open.
        if (nextByte == '<') {
            // Tags cannot nest, so a second '<' before '>' means the input cannot be parsed this
            // way.
            if (isInTag()) {
                throw new RuntimeException(Messages.getString("RandomAccessInputStream.6"));
            }
            getTempBuffer().append(Character.toChars(nextByte));
            setStartTemp(getBufferStart() + bufferPosition);
            setInTag(true);
            return;
        } else if (nextByte == '>' && isInTag()) {
            getTempBuffer().append(Character.toChars(nextByte));
            String bufferText = getTempBuffer().toString();
            Matcher startGroupMatcher = RandomAccessInputStream.START_GROUP_REGEX.matcher(bufferText);
            Matcher endGroupMatcher = RandomAccessInputStream.END_GROUP_REGEX.matcher(bufferText);
            Matcher startParagraphMatcher = RandomAccessInputStream.START_PARAGRAPH_REGEX.matcher(bufferText);
            Matcher selfClosingPageMatcher = RandomAccessInputStream.SELF_CLOSING_PAGE.matcher(bufferText);
            Matcher startSegmentMatcher = RandomAccessInputStream.START_SEGMENT_REGEX.matcher(bufferText);
            Matcher endSegmentMatcher = RandomAccessInputStream.END_SEGMENT_REGEX.matcher(bufferText);
            // Only the first pattern that matches, in this order, is acted on.
            if (selfClosingPageMatcher.find()) {
                long groupStart = getStartTemp();
                // The length runs from the tag's '<' to the current absolute position; for
                // example, a buffer start of 4096, position 10 and start 4000 give 106.
                int groupLength = (int) ((getBufferStart() + getBufferPosition()) - groupStart);
                String groupId = selfClosingPageMatcher.group(1);
                getPagePositions().put(groupId, new PagePosition(groupStart, groupLength, groupId));
            } else if (startGroupMatcher.find()) {
                long groupStart = getStartTemp();
                Matcher startPageRegex = RandomAccessInputStream.START_OF_PAGE_REGEX
                        .matcher(getTempBuffer().toString());
                String pageId = null;
                if (startPageRegex.find()) {
                    pageId = startPageRegex.group(1);
                    setPageFound(true);
                }
                // Each start group pushes a pair of start offset and page id (null if not a page),
                // which the matching end group pops.
                getGroupStartStack().add(new Object[] { groupStart, pageId });
            } else if (endSegmentMatcher.find()) {
                // The segment's length is measured from its start tag to the end of its closing
                // tag, and its hidden flag was set when the start tag was read.
                setSegmentLength((int) ((getBufferStart() + getBufferPosition()) - getStartSegment()));
                getSegmentPositions().put(
                        getSegmentId(),
                        new SegmentPosition(getStartSegment(), getSegmentLength(), getSegmentId(), isSegmentHidden()));
                resetSegmentPositons();
            } else if (endGroupMatcher.find()) {
                // While a paragraph is open, an end group closes that paragraph and does not pop
                // the group stack.
                if (isParagraphFound()) {
                    setParagraphLength((int) ((getBufferStart() + getBufferPosition()) - getStartParagraph()));
                    getParagraphIdentifiersMap().put(
                            getParagraphId(),
                            new ParagraphIdentifier(new ParagraphPosition(getStartParagraph(), getParagraphLength(),
                                    getSegmentPositions()), getParagraphId()));
                    // The index is the map size after the put, minus one; an id that is already
                    // present replaces its entry, so the size, and with it the index, does not
                    // grow.
                    getParagraphPositionInList().put(getParagraphId(), getParagraphIdentifiersMap().size() - 1);
                    resetParagraphPositions();
                    // The segment list has been handed to this paragraph, so a new one is started
                    // for the next paragraph.
                    resetSegmentPositionsArray();
                    setParagraphFound(false);
                } else {
                    Object[] startIdInfo = (Object[]) getGroupStartStack().pop();
                    long groupStart = (Long) startIdInfo[0];
                    // A page is recorded only when its outermost group closes, that is, when the
                    // stack is empty and a page start was seen.
                    if (getGroupStartStack().isEmpty() && pageFound()) {
                        setGroupLength((int) ((getBufferStart() + getBufferPosition()) - groupStart));
                        String pageId = (String) startIdInfo[1];
                        getPagePositions().put(
                                pageId,
                                new PagePosition(groupStart, getGroupLength(), getParagraphIdentifiersMap(), pageId));
                        resetGroupLength();
                        resetParagraphIdentifiersArray();
                        setPageFound(false);
                    }
                }

            } else if (startParagraphMatcher.find()) {
                // A start paragraph that comes while another paragraph is still open drops the
                // open paragraph's positions before the new one starts.
                if (getStartParagraph() != -1) {
                    resetParagraphPositions();
                }
                String paragraphId = startParagraphMatcher.group(1);
                setStartParagraph(getStartTemp());
                setParagraphId(paragraphId);
                setParagraphFound(true);
            } else if (startSegmentMatcher.find()) {
                if (getStartSegment() != -1) {
                    resetSegmentPositons();
                }
                String segmentId = startSegmentMatcher.group(1);
                setStartSegment(getStartTemp());
                setSegmentId(segmentId);
                // The segment is hidden when the pattern's third group took part in the match.
                setSegmentHidden(startSegmentMatcher.group(3) != null);
            }
            // Whatever the tag was, the buffer, the start offset and the in-tag flag are cleared
            // for the next tag.
            resetTempBuffer();
            resetTemp();
            setInTag(false);
            return;
        }
        // Bytes outside a tag are ignored; each byte inside a tag is appended as one char.
        if (isInTag()) {
            getTempBuffer().append(Character.toChars(nextByte));
        }
    }

}
