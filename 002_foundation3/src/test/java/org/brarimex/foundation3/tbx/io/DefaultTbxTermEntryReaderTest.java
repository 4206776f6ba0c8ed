/*
 * Tests DefaultTbxTermEntryReader on two TBX layouts. The martif layout uses termEntry, langSet
 * and tig, and the DCA layout uses conceptEntry, langSec and termSec. The static helpers stream
 * and read are also imported by the other TBX tests: stream wraps a string as UTF-8 bytes, and
 * read drives readTermEntries with a callback that gathers each entry into a list. The cases cover
 * a language filter, inline tags inside terms, and a malformed file whose parse failure is
 * recorded in the import statistics instead of being thrown.
 */
package org.brarimex.foundation3.tbx.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation3.callback.ImportCallback;
import org.brarimex.foundation3.tbx.TbxDescription;
import org.brarimex.foundation3.tbx.TbxLanguage;
import org.brarimex.foundation3.tbx.TbxTerm;
import org.brarimex.foundation3.tbx.TbxTermEntry;
import org.brarimex.foundation3.tbx.TbxTermNote;
import org.junit.Test;

public class DefaultTbxTermEntryReaderTest {

    /**
     * Two entries. c1 has an entry-level subjectField and English written as EN_us, German and
     * French; c2 has French only. The English term starts with an empty ph element, so its content
     * has two parts.
     */
    static final String MARTIF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<martif type=\"TBX\" xml:lang=\"en\"><martifHeader><fileDesc><sourceDesc><p>test</p></sourceDesc>"
            + "</fileDesc></martifHeader><text><body>\n"
            + "<termEntry id=\"c1\"><descrip type=\"subjectField\">IT</descrip>"
            + "<langSet xml:lang=\"EN_us\"><descripGrp><descrip type=\"definition\">A device</descrip></descripGrp>"
            + "<tig><term><ph type=\"x-mark\" id=\"1\"/>computer</term>"
            + "<termNote type=\"partOfSpeech\">noun</termNote></tig></langSet>"
            + "<langSet xml:lang=\"de\"><tig><term>Rechner</term></tig></langSet>"
            + "<langSet xml:lang=\"fr\"><tig><term>ordinateur</term></tig></langSet></termEntry>\n"
            + "<termEntry id=\"c2\"><langSet xml:lang=\"fr\"><tig><term>souris</term></tig></langSet></termEntry>\n"
            + "</body></text></martif>";

    /**
     * Similar content in DCA style: a tbx root with style dca, one concept and one English term
     * carrying a part-of-speech note.
     */
    static final String DCA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<tbx style=\"dca\" type=\"TBX-Basic\" xml:lang=\"en\"><tbxHeader><fileDesc><sourceDesc><p>test</p>"
            + "</sourceDesc></fileDesc></tbxHeader><text><body>\n"
            + "<conceptEntry id=\"c1\"><langSec xml:lang=\"en\"><termSec><term>mouse</term>"
            + "<termNote type=\"partOfSpeech\">noun</termNote></termSec></langSec></conceptEntry>\n"
            + "</body></text></tbx>";

    static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * getTotalTerms returns a fixed 2 and handlePercentage ignores progress; only handleTermEntry
     * matters, and it keeps entries in the order they are read.
     */
    static List<TbxTermEntry> read(DefaultTbxTermEntryReader reader) {
        final List<TbxTermEntry> entries = new ArrayList<TbxTermEntry>();
        reader.readTermEntries(new ImportCallback() {
            public int getTotalTerms() {
                return 2;
            }

            public void handlePercentage(int percentage) {
            }

            public void handleTermEntry(Object termEntry) {
                entries.add((TbxTermEntry) termEntry);
            }
        });
        return entries;
    }

    @Test
    public void readsMartifEntriesWithLanguageFilter() {
        // The filter names en-US while the file writes EN_us; the test expects them to match and
        // the code to read back normalised as en-US.
        List<TbxTermEntry> entries = read(new DefaultTbxTermEntryReader(stream(MARTIF), Arrays.asList("en-US", "de")));

        // The second entry holds only French, so it is dropped.
        assertEquals(1, entries.size());
        TbxTermEntry entry = entries.get(0);
        assertEquals("c1", entry.getID());
        assertEquals("subjectField", entry.getDescriptionIterator().next().getType());

        List<TbxLanguage> languages = new ArrayList<TbxLanguage>();
        for (TbxLanguage language : entry.getLanguageIterator()) {
            languages.add(language);
        }
        // French is filtered out of c1, leaving English and German in document order.
        assertEquals(2, languages.size());
        TbxLanguage english = languages.get(0);
        assertEquals("en-US", english.getLanguage().getCode());
        assertEquals("de", languages.get(1).getLanguage().getCode());

        // The definition is wrapped in a descripGrp, yet it is expected back as a plain
        // description of the language.
        TbxDescription definition = english.getDescriptionIterator().next();
        assertEquals("definition", definition.getType());
        assertEquals("A device", definition.getContent().get(0).getText());

        TbxTerm term = english.getTermIterator().next();
        // An empty ph of an unknown type, then the text.
        assertEquals(2, term.getContent().size());
        assertEquals("computer", term.getContent().get(1).getText());
        TbxTermNote note = term.getTermNoteIterator().next();
        assertEquals("partOfSpeech", note.getType());
        assertEquals("noun", note.getContent().get(0).getText());
    }

    @Test
    public void textBeforeAnInlineTagStaysInItsElement() {
        // Puts bpt and ept tags around Rechen, which gives four content parts: bpt, Rechen, ept
        // and zentrum. The texts are expected at indexes 1 and 3.
        String tbx = MARTIF.replace("<term>Rechner</term>",
                "<term><bpt type=\"x-hl\" id=\"1\"/>Rechen<ept id=\"1\"/>zentrum</term>");
        // Filtering to German alone drops c2 and makes German the first language of c1.
        List<TbxTermEntry> entries = read(new DefaultTbxTermEntryReader(stream(tbx), Arrays.asList("de")));

        TbxTerm term = entries.get(0).getLanguageIterator().next().getTermIterator().next();
        assertEquals(4, term.getContent().size());
        assertEquals("Rechen", term.getContent().get(1).getText());
        assertEquals("zentrum", term.getContent().get(3).getText());
    }

    @Test
    public void readsDcaEntries() {
        // The one-argument constructor applies no language filter; TbxWriterTest relies on this to
        // read every entry of MARTIF.
        List<TbxTermEntry> entries = read(new DefaultTbxTermEntryReader(stream(DCA)));

        assertEquals(1, entries.size());
        TbxLanguage language = entries.get(0).getLanguageIterator().next();
        assertEquals("en", language.getLanguage().getCode());
        TbxTerm term = language.getTermIterator().next();
        assertEquals("mouse", term.getContent().get(0).getText());
        assertEquals("noun", term.getTermNoteIterator().next().getContent().get(0).getText());
    }

    @Test
    public void malformedFileEndsReadingWithParseException() {
        // The langSet and termEntry are never closed before body ends, so the XML is not
        // well-formed.
        DefaultTbxTermEntryReader reader = new DefaultTbxTermEntryReader(
                stream("<martif><text><body><termEntry id=\"c1\"><langSet xml:lang=\"en\"></body>"));

        // No entry reaches the callback and readTermEntries returns normally. The error is kept as
        // text that starts with Fatal error, and a later readItem call yields null.
        assertTrue(read(reader).isEmpty());
        assertTrue(reader.getImportStatistics().getParseException().startsWith("Fatal error"));
        assertNull(reader.readItem());
    }
}
