/*
 * Drives XliffLocker through main2 and unlock on a file with three matches. It checks which
 * trans-units gain gs4tr:locked, the count printed to standard output and the usage exit codes.
 * read is shared with PhantomTagConverterTest.
 */
package org.brarimex.foundation3.xliff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XliffLockerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void locksExactMatchesAndUnlocksThem() throws Exception {
        // Unit 1 is an in-context match with score 100, unit 2 a plain 100 match and unit 3 a 99
        // match.
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "",
                "<trans-unit id=\"1\"><source>a</source><target gs4tr:score=\"100\" state-qualifier=\"x-in-context-match\">A</target></trans-unit>"
                        + "<trans-unit id=\"2\"><source>b</source><target gs4tr:score=\"100\">B</target></trans-unit>"
                        + "<trans-unit id=\"3\"><source>c</source><target gs4tr:score=\"99\">C</target></trans-unit>"));
        // System.out is swapped to capture the summary line and is restored in finally, so a
        // failure cannot leave output redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // With -i only the in-context match is locked, so the printed count is 1 and unit 2
            // keeps its bare tag.
            assertEquals(0, XliffLocker.main2(new String[] { "-i", file.getPath() }));
        } finally {
            System.setOut(out);
        }
        assertEquals(file.getPath() + ": 1 segments locked.", printed.toString("UTF-8").trim());
        String xml = read(file);
        assertTrue(xml.contains("<trans-unit id=\"1\" gs4tr:locked=\"true\">"));
        assertTrue(xml.contains("<trans-unit id=\"2\">"));

        // The folder is searched for .txlf files.
        assertEquals(0, XliffLocker.main2(new String[] { folder.getRoot().getPath() }));
        // Without -i the plain 100 match of unit 2 is locked too, while the 99 match of unit 3
        // stays unlocked.
        assertTrue(read(file).contains("<trans-unit id=\"2\" gs4tr:locked=\"true\">"));
        assertTrue(read(file).contains("<trans-unit id=\"3\">"));

        // unlock returns how many units it released, here both locked ones, and marks each of them
        // gs4tr:unconfirmed in place of locked.
        assertEquals(2, new XliffLocker().unlock(file.getPath()));
        xml = read(file);
        assertTrue(xml.contains("<trans-unit id=\"1\" gs4tr:unconfirmed=\"true\">"));
        assertTrue(xml.contains("<trans-unit id=\"2\" gs4tr:unconfirmed=\"true\">"));
    }

    @Test
    public void givesUsageForNoInputMissingFileOrHelp() {
        // No arguments, a file that does not exist and -h each make main2 return 1.
        assertEquals(1, XliffLocker.main2(new String[0]));
        assertEquals(1, XliffLocker.main2(new String[] { new File(folder.getRoot(), "missing.txlf").getPath() }));
        assertEquals(1, XliffLocker.main2(new String[] { "-h" }));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
