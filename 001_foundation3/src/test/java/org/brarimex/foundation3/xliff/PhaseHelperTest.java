package org.brarimex.foundation3.xliff;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Date;

import org.brarimex.foundation3.xliff.model.XliffDocument;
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
        assertEquals("review-1", PhaseHelper.registerPhase(document, PhaseHelper.PHASE_REVIEW, new Date()));
        document.save();

        document = new XliffDocument(file);
        assertEquals("review-2", PhaseHelper.registerPhase(document, PhaseHelper.PHASE_REVIEW, new Date()));
        document.save();

        document = new XliffDocument(file);
        assertEquals(2, PhaseHelper.getPhases(document.getHeader()).size());
        assertEquals("review-2", PhaseHelper.getPhases(document.getHeader()).get(1).getPhaseName());
        assertEquals(1, PhaseHelper.getTools(document.getHeader()).size());
        assertEquals("AP", PhaseHelper.getPhaseByID(document.getHeader(), "review-1").getToolId());
        assertEquals(0, TransStudioXliffValidator.main2(new String[] { file.getPath() }));
    }
}
