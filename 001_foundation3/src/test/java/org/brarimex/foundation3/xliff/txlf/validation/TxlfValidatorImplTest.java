/*
 * Tests that TxlfValidatorImpl sorts a batch of inputs into valid and invalid results, in input
 * order, and writes an error message onto each invalid item. The valid file uses declared gs4tr
 * extension attributes. The invalid cases are a missing path, an undeclared extension attribute
 * and a document with a DOCTYPE.
 */
package org.brarimex.foundation3.xliff.txlf.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TxlfValidatorImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sortsFilesIntoValidAndInvalid() throws Exception {
        // The gs4tr:merged and gs4tr:fake attributes are both accepted, which shows that the
        // extension schema declares them on a paragraph and on an it placeable.
        File valid = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", " gs4tr:merged=\"true\"",
                TestTxlf.unit("1", "A <bpt id=\"1\" ctype=\"bold\" rid=\"1\">&lt;b&gt;</bpt>b<ept id=\"2\" rid=\"1\">&lt;/b&gt;</ept>"
                        + "<it id=\"3\" ctype=\"italic\" pos=\"open\" rid=\"2\" gs4tr:fake=\"true\">&lt;i&gt;</it>", "B")));
        // Strict: an extension attribute that the extension schema does not declare is an error.
        File undeclared = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", " gs4tr:bogus=\"1\"",
                TestTxlf.unit("1", "A", null)));
        // This file is written raw and not through TestTxlf, because it must open with a DOCTYPE
        // that declares an external entity.
        File doctype = folder.newFile();
        Files.write(doctype.toPath(), "<!DOCTYPE xliff [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><xliff>&e;</xliff>"
                .getBytes(StandardCharsets.UTF_8));
        // The third constructor argument is given only for the valid item and is null for the
        // others.
        List<TxlfValidationData> data = Arrays.asList(new TxlfValidationData(valid, "valid", "old"),
                new TxlfValidationData(new File(folder.getRoot(), "missing.txlf"), "missing", null),
                new TxlfValidationData(undeclared, "undeclared", null), new TxlfValidationData(doctype, "doctype", null));

        TxlfsValidationResult result = new TxlfValidatorImpl().validate(data);

        assertEquals(Arrays.asList(data.get(0)), result.getValidTxlfs());
        assertNull(data.get(0).getValidationError());
        // The invalid items come back in the order they were given: the missing file, the
        // undeclared attribute, then the DOCTYPE.
        assertEquals(data.subList(1, 4), result.getInvalidTxlfs());
        assertEquals("File does not exist.", data.get(1).getValidationError());
        // The error text quotes the attribute by its prefixed name. The message is also the
        // assertion's failure text, so a mismatch shows what was actually reported.
        assertTrue(data.get(2).getValidationError(), data.get(2).getValidationError().contains("gs4tr:bogus"));
        assertTrue(data.get(3).getValidationError(), data.get(3).getValidationError().contains("DOCTYPE"));
    }
}
