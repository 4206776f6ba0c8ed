/*
 * Runs TransStudioXliffValidator on a valid file and on an invalid one. It checks the exit code of
 * main2 and the error element that validate returns.
 */
package org.brarimex.foundation3.xliff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransStudioXliffValidatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void validatesAgainstTheCatalogSchemas() throws Exception {
        File valid = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", " gs4tr:merged=\"true\"",
                "<trans-unit id=\"1\" gs4tr:locked=\"true\"><source>a <x id=\"1\" ctype=\"lb\"/></source>"
                        + "<target gs4tr:score=\"100\">A</target><gs4tr:ws pos=\"after\"> </gs4tr:ws></trans-unit>"));
        assertEquals(0, TransStudioXliffValidator.main2(new String[] { valid.getPath() }));

        // A trans-unit without source breaks the XLIFF schema, a non-numeric score the extension schema.
        File invalid = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "",
                "<trans-unit id=\"1\"><target>A</target></trans-unit>"
                        + "<trans-unit id=\"2\"><source>b</source><target gs4tr:score=\"high\">B</target></trans-unit>"));
        // With -x txlf and a folder, main2 checks the .txlf files in that folder. The folder now
        // holds the invalid file as well, so the exit code is 1.
        assertEquals(1, TransStudioXliffValidator.main2(new String[] { "-x", "txlf", folder.getRoot().getPath() }));
        // validate reports the faults as an XML element that names the broken parts, here source
        // and gs4tr:score. For the valid file the element has no content.
        Element errors = new TransStudioXliffValidator().validate(invalid.getPath());
        assertTrue(errors.asXML().contains("source"));
        assertTrue(errors.asXML().contains("gs4tr:score"));
        assertFalse(new TransStudioXliffValidator().validate(valid.getPath()).hasContent());
    }
}
