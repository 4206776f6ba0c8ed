/*
 * Writes term entries through three TBX output paths and reads each result back with
 * DefaultTbxTermEntryReader, reusing the helpers and MARTIF sample from
 * DefaultTbxTermEntryReaderTest. DefaultTbxBuilder is tried both on a new document and on a parsed
 * existing one. DefaultTbxTermEntryWriter writes to a file that is read and rewritten a second
 * time. TransformingTbxTermEntryWriter runs its output through an XSL registered on the shared
 * XmlXslTransform instance. Files are created in a JUnit temporary folder that is removed after
 * each test.
 */
package org.brarimex.foundation3.tbx.io;

import static org.brarimex.foundation3.tbx.io.DefaultTbxTermEntryReaderTest.MARTIF;
import static org.brarimex.foundation3.tbx.io.DefaultTbxTermEntryReaderTest.read;
import static org.brarimex.foundation3.tbx.io.DefaultTbxTermEntryReaderTest.stream;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.tbx.DefaultTbxBuilder;
import org.brarimex.foundation3.tbx.TbxDocument;
import org.brarimex.foundation3.tbx.TbxLanguage;
import org.brarimex.foundation3.tbx.TbxTerm;
import org.brarimex.foundation3.tbx.TbxTermEntry;
import org.brarimex.foundation3.xml.transformation.XmlXslTransform;
import org.brarimex.foundation3.xml.transformation.XslTransformInitParameters;
import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TbxWriterTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void builderSavesDocumentThatReadsBack() throws Exception {
        DefaultTbxBuilder builder = new DefaultTbxBuilder(Locale.US);
        TbxLanguage language = builder.addLanguage(Locale.US);
        // The ampersand tests escaping: the saved XML must hold &amp;, while reading back gives
        // the plain text.
        TbxTerm term = builder.addTerm(language, "R & D");
        // This description is attached to the language and the next one to the term; each is
        // expected to read back at that same level.
        builder.addDescription(language, "definition", "Research");
        builder.addDescription(term, "context", "R & D costs");
        File file = _folder.newFile("built.tbx");
        builder.getTbxDocument().save(file);

        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<term>R &amp; D</term>"));
        TbxTermEntry entry = read(new DefaultTbxTermEntryReader(new FileInputStream(file))).get(0);
        TbxLanguage readLanguage = entry.getLanguageIterator().next();
        assertEquals("definition", readLanguage.getDescriptionIterator().next().getType());
        TbxTerm readTerm = readLanguage.getTermIterator().next();
        assertEquals("R & D", readTerm.getContent().get(0).getText());
        assertEquals("R & D costs", readTerm.getDescriptionIterator().next().getContent().get(0).getText());
    }

    @Test
    public void builderOnExistingDocumentFillsItsOwnEntry() throws Exception {
        // On parsed MARTIF, the builder is expected to add a third entry instead of filling c1 or
        // c2. Its two languages give counts of 3, 1 and 2 for c1, c2 and the new entry.
        DefaultTbxBuilder builder = new DefaultTbxBuilder(new TbxDocument(DocumentHelper.parseText(MARTIF)));
        builder.addTerm(builder.addLanguage(Locale.US), "keyboard");
        builder.addTerm(builder.addLanguage(Locale.GERMAN), "Tastatur");
        File file = _folder.newFile("extended.tbx");
        builder.getTbxDocument().save(file);

        List<TbxTermEntry> entries = read(new DefaultTbxTermEntryReader(new FileInputStream(file)));
        assertEquals(3, entries.size());
        int[] languageCounts = new int[3];
        for (int i = 0; i < 3; i++) {
            for (TbxLanguage language : entries.get(i).getLanguageIterator()) {
                languageCounts[i]++;
            }
        }
        assertArrayEquals(new int[] { 3, 1, 2 }, languageCounts);
    }

    @Test
    public void writerOutputReadsBackTwice() throws Exception {
        // Reads both MARTIF entries without a filter. Each round writes the current list and
        // replaces it with what the new file reads back, so the second round rewrites the writer's
        // own output.
        List<TbxTermEntry> entries = read(new DefaultTbxTermEntryReader(stream(MARTIF)));
        for (int round = 0; round < 2; round++) {
            File file = _folder.newFile("written" + round + ".tbx");
            DefaultTbxTermEntryWriter writer = new DefaultTbxTermEntryWriter(file, Locale.US);
            for (TbxTermEntry entry : entries) {
                writer.writeTermEntry(entry);
            }
            // The file is read only after close, so the reader gets the finished document.
            writer.close();

            entries = read(new DefaultTbxTermEntryReader(new FileInputStream(file)));
            // The counter equals the two written entries, even though c1 holds three terms.
            assertEquals(2, writer.getTermCounter());
            assertEquals(2, entries.size());
            // souris, the only term of c2, must survive both writes.
            assertEquals("souris", entries.get(1).getLanguageIterator().next().getTermIterator().next()
                    .getContent().get(0).getText());
        }
    }

    @Test
    public void transformingWriterRunsRegisteredXsl() throws Exception {
        File xsl = _folder.newFile("terms.xsl");
        // The stylesheet emits each term followed by a semicolon, and a bracket only when start or
        // end is set. The single [ and ] expected show that start is set once at the beginning and
        // end once at the end of the whole output.
        Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\"/><xsl:param name=\"start\"/><xsl:param name=\"end\"/>"
                + "<xsl:template match=\"/\"><xsl:if test=\"$start\">[</xsl:if>"
                + "<xsl:for-each select=\"//term\"><xsl:value-of select=\".\"/>;</xsl:for-each>"
                + "<xsl:if test=\"$end\">]</xsl:if></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
        // Registers the stylesheet under the name terms on the shared singleton; the writer finds
        // it by that name.
        XmlXslTransform.getInstance().addTransformation(new XslTransformInitParameters(xsl, "terms"));
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        TransformingTbxTermEntryWriter writer = new TransformingTbxTermEntryWriter(output,
                XmlXslTransform.getInstance(), "terms");
        writer.open();
        for (TbxTermEntry entry : read(new DefaultTbxTermEntryReader(stream(MARTIF)))) {
            writer.writeTermEntry(entry);
        }
        writer.close();

        // All four terms of the two MARTIF entries, in document order.
        assertEquals("[computer;Rechner;ordinateur;souris;]", output.toString("UTF-8"));
    }
}
