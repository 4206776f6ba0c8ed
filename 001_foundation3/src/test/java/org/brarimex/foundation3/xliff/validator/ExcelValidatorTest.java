/*
 * Tests the checks that ExcelValidator runs over an XLIFF document. A colon is rejected only in
 * targets of paragraphs marked extype="sheetname", and such targets also have a length limit. A
 * paragraph's gs4tr:maxlen sets the length limit for ordinary cells. Errors come back as
 * TranslatableError objects, with forbidden-character errors ahead of length errors in these
 * cases.
 */
package org.brarimex.foundation3.xliff.validator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.brarimex.foundation3.xliff.validator.TranslatableError.TranslatableErrorType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelValidatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsForbiddenCharactersAndOverlongSheetNames() throws Exception {
        // p1 is an ordinary cell whose target has a colon. Units 3 and 4 are sheet names, and only
        // unit 4's target "1:2" has a forbidden character. Unit 5's target of 34 characters is too
        // long for a sheet name, while "Blatt", at 5 characters, passes.
        File file = TestTxlf.write(folder, "en-US", "de-DE",
                TestTxlf.paragraph("p1", "", TestTxlf.unit("1", "Cell: a", "Zelle: a") + TestTxlf.unit("2", "b", "b"))
                + TestTxlf.paragraph("p2", " extype=\"sheetname\"", TestTxlf.unit("3", "Sheet", "Blatt") + TestTxlf.unit("4", "1", "1:2"))
                + TestTxlf.paragraph("p3", " extype=\"sheetname\"", TestTxlf.unit("5", "Sheet", "Ein sehr langer Name eines Blattes")));
        ExcelValidator validator = new ExcelValidator();
        validator.visit(new XliffDocument(file));

        List<TranslatableError> errors = validator.getTranslatableErrors();
        assertEquals(2, errors.size());
        assertEquals(TranslatableErrorType.FORBIDDEN_CHARS, errors.get(0).getTranslatableErrorType());
        // A forbidden-character error names one segment through getSegmentId. A length error lists
        // its segments through getSegmentIds.
        assertEquals(4, errors.get(0).getSegmentId());
        assertEquals(TranslatableErrorType.MAX_LENGTH, errors.get(1).getTranslatableErrorType());
        assertEquals(Arrays.asList(5), errors.get(1).getSegmentIds());
    }

    @Test
    public void checksCellsAgainstTheirOwnMaxlenWithoutSheetNameCharacters() throws Exception {
        // The 39-character target in p1 has colons and slashes but is under its maxlen of 100, so
        // it passes. The 20-character target in p2 is over its maxlen of 10.
        File file = TestTxlf.write(folder, "en-US", "de-DE",
                TestTxlf.paragraph("p1", " gs4tr:maxlen=\"100\"", TestTxlf.unit("1", "a", "Datum: 01/02/2020, Ort: Wien/Graz, Ende"))
                + TestTxlf.paragraph("p2", " gs4tr:maxlen=\"10\"", TestTxlf.unit("2", "b", "Zwanzig Zeichen lang")));
        ExcelValidator validator = new ExcelValidator();
        validator.visit(new XliffDocument(file));

        List<TranslatableError> errors = validator.getTranslatableErrors();
        // Only the length error is reported, which shows that the sheet-name character rule does
        // not apply to ordinary cells.
        assertEquals(1, errors.size());
        assertEquals(TranslatableErrorType.MAX_LENGTH, errors.get(0).getTranslatableErrorType());
        assertEquals(Arrays.asList(2), errors.get(0).getSegmentIds());
    }
}
