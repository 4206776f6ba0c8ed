package org.brarimex.foundation3.xliff.placeables;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * Writes small hand-made TXLF files for the tests.
 */
public final class TestTxlf {

    private TestTxlf() {
    }

    /**
     * A new .txlf file in the folder with the languages and the given body content.
     */
    public static File write(TemporaryFolder folder, String sourceLanguage, String targetLanguage, String body)
            throws IOException {
        File file = File.createTempFile("test", ".txlf", folder.getRoot());
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.2\""
                + " xmlns=\"urn:oasis:names:tc:xliff:document:1.2\" xmlns:gs4tr=\"http://www.brarimex.org/schema/xliff-ext\">"
                + "<file original=\"a.txt\" datatype=\"plaintext\" source-language=\"" + sourceLanguage
                + "\" target-language=\"" + targetLanguage + "\"><body>" + body + "</body></file></xliff>";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A paragraph group holding the trans-units.
     */
    public static String paragraph(String id, String attributes, String transUnits) {
        return "<group id=\"" + id + "\" restype=\"x-paragraph\"" + attributes + ">" + transUnits + "</group>";
    }

    /**
     * A trans-unit with the source, and the target when it is not null.
     */
    public static String unit(String id, String source, String target) {
        return "<trans-unit id=\"" + id + "\"><source>" + source + "</source>"
                + (target == null ? "" : "<target>" + target + "</target>") + "</trans-unit>";
    }
}
