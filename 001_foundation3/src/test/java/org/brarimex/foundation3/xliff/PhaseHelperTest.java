/*
 * Tests that PhaseHelper records numbered review phases and a single tool entry in the XLIFF
 * header. The entries must survive saving and reloading and keep the file valid for
 * TransStudioXliffValidator. The second test checks where a new tool goes in a header that already
 * has a skeleton and tools.
 */
package org.brarimex.foundation3.xliff;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffTool;
import org.brarimex.foundation3.xliff.placeables.TestTxlf;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhaseHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void registersNumberedPhasesWithOneToolInTheHeader() throws Exception {
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "", TestTxlf.unit("1", "a", null)));
        XliffDocument document = new XliffDocument(file);
        // The first review phase is named review-1. After a save and reload, the next one is named
        // review-2, so the number counts the phases of that kind already in the header.
        assertEquals("review-1", PhaseHelper.registerPhase(document, PhaseHelper.PHASE_REVIEW, new Date()));
        document.save();

        document = new XliffDocument(file);
        assertEquals("review-2", PhaseHelper.registerPhase(document, PhaseHelper.PHASE_REVIEW, new Date()));
        document.save();

        document = new XliffDocument(file);
        // There are two phases but only one tool, so the second registration reuses the tool entry
        // with id AP that the first one created.
        assertEquals(2, PhaseHelper.getPhases(document.getHeader()).size());
        assertEquals("review-2", PhaseHelper.getPhases(document.getHeader()).get(1).getPhaseName());
        assertEquals(1, PhaseHelper.getTools(document.getHeader()).size());
        assertEquals("AP", PhaseHelper.getPhaseByID(document.getHeader(), "review-1").getToolId());
        // A return value of 0 from main2 means the saved header still passes schema validation.
        assertEquals(0, TransStudioXliffValidator.main2(new String[] { file.getPath() }));
    }

    @Test
    public void putsNewToolAfterTheLastToolAndPhasesAfterTheSkeleton() throws Exception {
        File file = TestTxlf.write(folder, "en-US", "de-DE", TestTxlf.paragraph("p1", "", TestTxlf.unit("1", "a", null)));
        // A header with a skeleton and two tools is put before the body by plain text replacement
        // in the raw file, because TestTxlf writes no header.
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("<body>",
                "<header>\n  <skl><external-file href=\"a.skl\"/></skl>\n"
                        + "  <tool tool-id=\"t1\" tool-name=\"One\" tool-version=\"1\"/>\n"
                        + "  <tool tool-id=\"t2\" tool-name=\"Two\" tool-version=\"2\"/>\n</header><body>");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        XliffDocument document = new XliffDocument(file);
        PhaseHelper.registerPhase(document, PhaseHelper.PHASE_REVIEW, new Date());
        document.save();

        document = new XliffDocument(file);
        List<String> toolIds = new ArrayList<String>();
        for (XliffTool tool : PhaseHelper.getTools(document.getHeader())) {
            toolIds.add(tool.getToolId());
        }
        // The new AP tool must come after the existing tools, with their order kept. The validator
        // passing is how the test checks that the phases are placed after the skeleton in the
        // order the schema requires.
        assertEquals(Arrays.asList("t1", "t2", "AP"), toolIds);
        assertEquals(0, TransStudioXliffValidator.main2(new String[] { file.getPath() }));
    }
}
