/*
 * Exercises XliffDocument and its paragraphs and segments on generated TXLF files. It covers
 * iteration with and without hidden units, a target update saved and reloaded, rebuilding a
 * paragraph's segmentation, the error for a missing file and parsing of revision timestamps. The
 * helpers build translatable content and read the id attribute of each iterated element.
 */
package org.brarimex.foundation3.xliff.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.brarimex.foundation3.core.utils.UTC;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XliffDocumentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void iteratesChangesATargetAndSaves() throws Exception {
        // p1 has a hidden unit between two visible ones, p2 holds only a hidden unit and p3 one
        // visible unit.
        File file = TestTxlf.write(folder, "en-US", "de-DE",
                TestTxlf.paragraph("p1", "", TestTxlf.unit("1", "One.", "Eins.")
                        + "<trans-unit id=\"2\" gs4tr:hidden=\"true\"><source>Two.</source></trans-unit>"
                        + TestTxlf.unit("3", "Three.", null))
                        + TestTxlf.paragraph("p2", "", "<trans-unit id=\"4\" gs4tr:hidden=\"true\"><source>Four.</source></trans-unit>")
                        + TestTxlf.paragraph("p3", "", TestTxlf.unit("5", "Five.", null)));
        XliffDocument document = new XliffDocument(file);
        assertEquals("de-DE", document.getTargetLocale().getCode());
        // By default hidden units are skipped, and so is p2, a paragraph with no visible unit.
        assertEquals(Arrays.asList("p1", "p3"), ids(document.getParagraphIterator()));
        XliffParagraph paragraph = document.getParagraphIterator().next();
        assertEquals(Arrays.asList("1", "3"), ids(paragraph.getSegmentsIterator()));
        // Between pushUseHiddenSegments and popUseHiddenSegments, both paragraph and segment
        // iterators include hidden units. The test pairs the calls so later iteration skips them
        // again.
        document.pushUseHiddenSegments();
        assertEquals(Arrays.asList("p1", "p2", "p3"), ids(document.getParagraphIterator()));
        assertEquals(Arrays.asList("1", "2", "3"), ids(paragraph.getSegmentsIterator()));
        document.popUseHiddenSegments();
        // Given a paragraph id, the iterator starts after that paragraph, so p1 leads to p3 and p2
        // stays hidden.
        assertEquals("p3", document.getParagraphIterator("p1").next().getId());

        // The test updates the target, then the paragraph, then saves. On reload the ampersand
        // must read back as "&" and be stored escaped as "&amp;" in the file.
        paragraph.getSegmentById("3").updateTarget(content(TranslatableContentType.SEGMENT, "Drei & vier."));
        paragraph.update();
        document.save();

        document = new XliffDocument(file);
        assertEquals("Drei & vier.", document.getParagraphById("p1").getSegmentById("3").getTarget().getTextWithWhite());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<source>Three.</source><target>Drei &amp; vier.</target>"));
    }

    @Test
    public void rebuildsSegmentation() throws Exception {
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "", TestTxlf.unit("1", "A.", "X.")));
        XliffParagraph paragraph = new XliffDocument(file).getParagraphById("p1");
        // whitespace, segment, whitespace, empty segment (dropped), whitespace, segment; the first
        // segment keeps its source and so its target
        paragraph.updateSegmentation(new TranslatableContent[] { content(TranslatableContentType.WHITESPACE, ""),
                content(TranslatableContentType.SEGMENT, "A."), content(TranslatableContentType.WHITESPACE, " "),
                content(TranslatableContentType.SEGMENT, ""), content(TranslatableContentType.WHITESPACE, "\t"),
                content(TranslatableContentType.SEGMENT, "B.") }, false);
        // The empty leading whitespace leaves no before-whitespace. The spaces on both sides of
        // the dropped segment join into " \t" after segment 1. The new segment gets the id p1-1,
        // made of the paragraph id and a counter, and has no target.
        XliffParagraph.XliffSegmentIterator segments = paragraph.getSegmentsIterator();
        XliffSegment first = segments.next();
        assertEquals("1", first.getId());
        assertEquals("X.", first.getTarget().getTextWithWhite());
        assertNull(first.getBeforeWhitespace());
        assertEquals(" \t", first.getAfterWhitespace().getTextWithWhite());
        XliffSegment second = segments.next();
        assertEquals("p1-1", second.getId());
        assertEquals("B.", second.getSource().getTextWithWhite());
        assertNull(second.getTarget());
        assertTrue(!segments.hasNext());
    }

    @Test
    public void reportsAMissingFile() {
        File missing = new File(folder.getRoot(), "missing.txlf");
        try {
            // The constructor must throw TemporaryDataException with cause FILE_NOT_FOUND and the
            // path exactly as given.
            new XliffDocument(missing);
            fail();
        } catch (TemporaryDataException e) {
            assertEquals(TemporaryDataException.CauseTypeEnum.FILE_NOT_FOUND, e.getCauseType());
            assertEquals(missing.getPath(), e.getCorruptedFilePath());
        }
    }

    @Test
    public void readsRevisionTimestampsWithoutSeparators() {
        // A revision timestamp without separators must parse to the same value as
        // UTC.parseNoSeparators; no segment is needed for that, hence the null.
        Element revision = DocumentHelper.createElement("r").addAttribute("timestamp", "20240102T030405Z");
        assertEquals(UTC.parseNoSeparators("20240102T030405Z"), new XliffSegmentRevision(revision, null).getTimestamp());
    }

    /**
     * Empty text adds nothing, so the content stays empty. The segmentation test uses this for its
     * empty whitespace and its empty segment.
     */
    private static TranslatableContent content(TranslatableContentType type, String text) {
        TranslatableContentBuilder builder = new XliffTranslatableContentBuilder(type);
        if (!text.isEmpty()) {
            builder.addText(text);
        }
        return builder.getTranslatableContent();
    }

    /**
     * Ids come from the raw XML id attribute, so the same helper serves both paragraph and segment
     * iterators.
     */
    private static List<String> ids(Iterator<? extends XliffElement> iterator) {
        List<String> result = new ArrayList<String>();
        while (iterator.hasNext()) {
            XliffElement element = iterator.next();
            result.add(element.getXmlElement().attributeValue("id"));
        }
        return result;
    }
}
