/*
 * Runs DefaultTbxTermEntryReader.validate with a callback that records every error, fatal error
 * and warning in one list and keeps the count of validated entries. Before each run, the validate
 * helper sets the allowed term statuses and the allowed partOfSpeech values, so the callback can
 * flag values outside them. Some cases target the reader's chunked input: a header, or a multibyte
 * character, split across 1024-byte reads must not cause errors or lose characters. Another case
 * checks that a DCA root is validated against the schema the catalog maps to its namespace.
 */
package org.brarimex.foundation3.tbx.io;

import static org.brarimex.foundation3.tbx.io.DefaultTbxTermEntryReaderTest.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.foundation3.callback.AbstractValidationCallback;
import org.junit.Test;

public class TbxValidationTest {

    /**
     * All three notify methods feed the same list, so an empty list means nothing was reported at
     * any severity.
     */
    static class Callback extends AbstractValidationCallback {

        List<Exception> _errors = new ArrayList<Exception>();

        int _validated;

        Callback() {
            super(1, "en");
        }

        public void notifyError(Exception ex) {
            _errors.add(ex);
        }

        public void notifyFatalError(Exception ex) {
            _errors.add(ex);
        }

        /**
         * Stores the reported total instead of adding to it.
         */
        public void notifyTermsValidated(int totalTerms) {
            _validated = totalTerms;
        }

        public void notifyWarning(Exception ex) {
            _errors.add(ex);
        }
    }

    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<martif type=\"TBX\" xml:lang=\"en\">"
            + "<martifHeader><fileDesc><sourceDesc><p>test</p></sourceDesc></fileDesc></martifHeader><text><body>\n";

    /**
     * c1 has two English terms and one German term, and c2 has one German term, so each language
     * counts 2. obsolete is not an allowed status and pronoun is not an allowed partOfSpeech
     * value, while preferred and noun are allowed.
     */
    private static final String ENTRIES = "<termEntry id=\"c1\"><langSet xml:lang=\"en\"><tig><term>mouse</term>"
            + "<termNote type=\"termStatus\">preferred</termNote><termNote type=\"partOfSpeech\">noun</termNote></tig>"
            + "<tig><term>mice</term><termNote type=\"termStatus\">obsolete</termNote></tig></langSet>"
            + "<langSet xml:lang=\"de\"><tig><term>Maus</term><termNote type=\"partOfSpeech\">pronoun</termNote>"
            + "</tig></langSet></termEntry>\n"
            + "<termEntry id=\"c2\"><langSet xml:lang=\"de\"><tig><term>Tastatur</term></tig></langSet></termEntry>\n";

    /**
     * A fresh callback on each call keeps counts and flags from one document out of the next.
     */
    private static Callback validate(String tbx, Map<String, InputStream> catalog) {
        Callback callback = new Callback();
        callback.setAllowedStatuses(Set.of("preferred", "admitted"));
        callback.setComboValuesPerNote(Map.of("partOfSpeech", Set.of("noun", "verb")));
        new DefaultTbxTermEntryReader(stream(tbx)).validate(callback, catalog, null);
        return callback;
    }

    @Test
    public void validateCountsTermsAndFlagsValues() {
        Callback callback = validate(HEADER + ENTRIES + "</body></text></martif>", null);

        assertEquals(Collections.emptyList(), callback._errors);
        assertEquals(2, callback._validated);
        assertEquals(Map.of("en", 2, "de", 2), callback.getLanguageMap());
        // Only the status outside the allowed set is reported, as a message string.
        assertEquals(Set.of("Unknown term status: obsolete"), callback.getUnknownStatuses());
        assertEquals(Set.of("pronoun"), callback.getInvalidComboValuesPerAttribute().get("partOfSpeech"));
        // The second entry has no English term.
        assertEquals(1, callback.getTotalSourcelessEntries());
    }

    @Test
    public void headerAcrossReadChunksValidates() {
        String langSet = "<termEntry id=\"c3\"><langSet xml:lang=\"de\"><tig><term>Maus</term></tig></langSet></termEntry>";
        // The parser reads the XML declaration itself; the stream's first 1024-byte chunk starts
        // right after it and ends on the space inside the langSet tag.
        int chunkEnd = HEADER.indexOf("?>") + 2 + 1023;
        // The 7 covers the comment markers. With n x characters, langSet starts at HEADER.length()
        // + n + 7, which puts the space before xml:lang at character offset chunkEnd. Since all
        // text here is ASCII, that is also its byte offset, and that byte is the chunk's last one.
        String pad = "<!--" + "x".repeat(chunkEnd - HEADER.length() - langSet.indexOf(" xml:lang") - 7) + "-->";
        // A header longer than the parser's read leaves header bytes to serve with the next read.
        String longComment = HEADER.replace("<martifHeader>", "\n<!--" + "x".repeat(2500) + "-->\n<martifHeader>");

        // Both variants are closed the same way, and neither may report any problem.
        for (String tbx : List.of(HEADER + pad + langSet, longComment + ENTRIES)) {
            assertEquals(Collections.emptyList(), validate(tbx + "</body></text></martif>", null)._errors);
        }
    }

    @Test
    public void characterAcrossReadChunksIsKept() {
        String entry = "<termEntry id=\"c3\"><langSet xml:lang=\"fr\"><tig><term>souris</term>"
                + "<termNote type=\"termStatus\">obsol\u00e8te</termNote></tig></langSet></termEntry>";
        // The first 1024-byte chunk after the XML declaration ends inside the two bytes of the e grave.
        int chunkEnd = HEADER.indexOf("?>") + 2 + 1023;
        // Uses the same arithmetic as the header case, except that the first UTF-8 byte of è lands
        // at offset chunkEnd, so its second byte falls into the next chunk.
        String pad = "<!--" + "x".repeat(chunkEnd - HEADER.length() - entry.indexOf('\u00e8') - 7) + "-->";

        Callback callback = validate(HEADER + pad + entry + "</body></text></martif>", null);

        assertEquals(Collections.emptyList(), callback._errors);
        // The status text must come back with è intact, so the split byte pair has to be joined
        // before decoding.
        assertEquals(Set.of("Unknown term status: obsol\u00e8te"), callback.getUnknownStatuses());
    }

    @Test
    public void invalidFileIsReportedAsError() {
        // A langSet without any term breaks the core structure.
        Callback callback = validate(HEADER + "<termEntry><langSet xml:lang=\"en\"/></termEntry></body></text></martif>",
                null);

        assertEquals(1, callback._errors.size());
        // The test expects only that the message mentions langSet, not any fixed wording.
        assertTrue(callback._errors.get(0).getMessage().contains("langSet"));
    }

    @Test
    public void dcaRootGetsTheDcaNamespace() {
        // The schema declares only a tbx element in the DCA namespace and skips all its children
        // and attributes, so the DCA content itself cannot fail validation.
        String schema = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:iso:std:iso:30042:ed-2\">"
                + "<xs:element name=\"tbx\"><xs:complexType><xs:sequence><xs:any processContents=\"skip\" maxOccurs=\"unbounded\"/>"
                + "</xs:sequence><xs:anyAttribute processContents=\"skip\"/></xs:complexType></xs:element></xs:schema>";

        Callback callback = validate(DefaultTbxTermEntryReaderTest.DCA,
                Map.of("urn:iso:std:iso:30042:ed-2", stream(schema)));

        assertEquals(Collections.emptyList(), callback._errors);
        // Language counting also works on DCA input, which has one English term.
        assertEquals(Map.of("en", 1), callback.getLanguageMap());
    }
}
