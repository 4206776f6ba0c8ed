/*
 * Runs the folder-backed report engine end to end under JUnit 4. setUp writes one design,
 * sales.jrxml, into a temporary "reports" folder and gives the engine a two-row source. Each test
 * then runs a design from a stream or by name from that folder. It checks the exported bytes, the
 * listed report metadata, and the errors raised for bad formats, names and folders. Tests that
 * need other rows set a new source before they execute.
 */
package org.brarimex.foundation3.reports.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.reports.model.Report;
import org.brarimex.foundation3.reports.model.ReportInfo;
import org.brarimex.foundation3.reports.model.ReportParameter;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSourceReportEngineTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private File _folder;
    private DataSourceReportEngine _engine;

    /** A small design: a prompting "heading" parameter, a hidden one, one detail line per row. */
    public static String jrxml(String fontName) {
        // The same font element goes into both text fields, so the caller's font name reaches the
        // title and the detail lines alike.
        String font = "<textElement><font fontName=\"" + fontName + "\"/></textElement>";
        return "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
                + " name=\"Sales Report\" pageWidth=\"400\" pageHeight=\"300\" columnWidth=\"400\""
                + " leftMargin=\"0\" rightMargin=\"0\" topMargin=\"0\" bottomMargin=\"0\">"
                + "<parameter name=\"heading\" class=\"java.lang.String\">"
                + "<parameterDescription>Heading</parameterDescription></parameter>"
                + "<parameter name=\"hidden\" class=\"java.lang.Integer\" isForPrompting=\"false\"/>"
                + "<field name=\"item\" class=\"java.lang.String\"/>"
                + "<title><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"400\" height=\"20\"/>"
                + font + "<textFieldExpression>$P{heading}</textFieldExpression></textField></band></title>"
                + "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"400\" height=\"20\"/>"
                + font + "<textFieldExpression>$F{item}</textFieldExpression></textField></band></detail>"
                + "</jasperReport>";
    }

    public static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every report passes heading "Quarterly". The title band prints it, so it is the first line
     * of each export.
     */
    static Report report(String name, String format) {
        return new Report(name, format, Collections.singletonMap("heading", "Quarterly"));
    }

    @Before
    public void setUp() throws Exception {
        _folder = _tmp.newFolder("reports");
        // Naming the file sales.jrxml is what lets report("sales", ...) and getAvailableReports
        // find it by the name "sales".
        Files.write(new File(_folder, "sales.jrxml").toPath(), jrxml("SansSerif").getBytes(StandardCharsets.UTF_8));
        _engine = new DataSourceReportEngine(_folder);
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        rows.add(Collections.singletonMap("item", "apples"));
        rows.add(Collections.singletonMap("item", "pears"));
        // With two rows, a by-name CSV run on this source prints apples and then pears after the
        // heading.
        _engine.setDataSource(DataSourceFactory.getSourceMap(rows));
    }

    private String head(File file, int length) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // ISO-8859-1 maps each byte to one char, so byte signatures can be compared as strings.
        // The min caps the length for files shorter than asked.
        return new String(bytes, 0, Math.min(length, bytes.length), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void executeExportsEachFormatToFileAndByNameToStream() throws Exception {
        for (String format : new String[] { "pdf", "csv", "htm", "xls" }) {
            // Each pass sets a new one-row source, so every export holds just the one apples line
            // that the CSV check below expects.
            _engine.setDataSource(DataSourceFactory.getSourceMap(Collections.singletonList(
                    Collections.singletonMap("item", "apples"))));
            // The out folder is never created here, so a positive length also shows that execute
            // makes missing parent folders.
            File out = new File(_tmp.getRoot(), "out/sales." + format);
            _engine.execute(report("sales", format), stream(jrxml("SansSerif")), out);
            assertTrue(format, out.length() > 0);
        }
        File dir = new File(_tmp.getRoot(), "out");
        assertTrue(head(new File(dir, "sales.pdf"), 4).startsWith("%PDF"));
        // The title band comes first with the heading value, then one detail line with the item,
        // each ended by a newline.
        assertEquals("Quarterly\napples\n", head(new File(dir, "sales.csv"), 100));
        String html = head(new File(dir, "sales.htm"), 10000);
        assertTrue(html.contains("Quarterly") && html.contains("apples"));
        // Compares the first four bytes of the xls output against a fixed signature.
        assertTrue(head(new File(dir, "sales.xls"), 4).startsWith("\u00d0\u00cf\u0011\u00e0"));

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        _engine.setDataSource(DataSourceFactory.getSourceMap(Collections.singletonList(
                Collections.singletonMap("item", "plums"))));
        // The by-name overload reads sales.jrxml from the folder, not a stream. The upper-case
        // "CSV" shows the format is matched regardless of case.
        _engine.execute(report("sales", "CSV"), os);
        assertEquals("Quarterly\nplums\n", os.toString("UTF-8"));
    }

    @Test
    public void executeByNameFindsSubfolderReportsAndCachesEachFile() throws Exception {
        File sub = new File(_folder, "sub");
        assertTrue(sub.mkdir());
        Files.write(new File(sub, "other.jrxml").toPath(),
                jrxml("SansSerif").replace("$P{heading}", "\"Other\"").getBytes(StandardCharsets.UTF_8));
        _engine.setCacheCompiledReport(true);
        try {
            ByteArrayOutputStream sales = new ByteArrayOutputStream();
            _engine.execute(report("sales", "csv"), sales);
            // This run uses setUp's two-row source, hence both apples and pears.
            assertEquals("Quarterly\napples\npears\n", sales.toString("UTF-8"));

            ByteArrayOutputStream other = new ByteArrayOutputStream();
            _engine.setDataSource(DataSourceFactory.getSourceMap(Collections.singletonList(
                    Collections.singletonMap("item", "plums"))));
            // "other" sits in a subfolder but is found by its bare name.
            _engine.execute(report("other", "csv"), other);
            assertEquals("Other\nplums\n", other.toString("UTF-8"));
        } finally {
            // Clears the compiled-report store reached through the static accessor, so the cache
            // switched on here does not carry into other tests.
            DataSourceReportEngine.getCompiledreport().remove();
        }
    }

    @Test
    public void availableReportsAndReportInfoDescribeTheDesign() throws Exception {
        List<ReportInfo> reports = _engine.getAvailableReports();
        assertEquals(1, reports.size());
        // The name is the file name without extension; the title is the design's name attribute.
        assertEquals("sales", reports.get(0).getName());
        assertEquals("Sales Report", reports.get(0).getTitle());

        ReportInfo info = _engine.getReportInfo(stream(jrxml("SansSerif")));
        // A stream has no file name, so the name and the title both come from the design.
        assertEquals("Sales Report", info.getName());
        assertEquals("Sales Report", info.getTitle());
        List<ReportParameter> parameters = info.getParameters();
        // Only the two parameters declared in the design count, in the order written: heading,
        // then hidden.
        assertEquals(2, parameters.size());
        assertEquals("heading", parameters.get(0).getName());
        assertEquals("Heading", parameters.get(0).getDescription());
        assertEquals(String.class, parameters.get(0).getValueClass());
        assertTrue(parameters.get(0).isForPrompting());
        assertFalse(parameters.get(1).isForPrompting());
    }

    @Test
    public void unknownFormatIsRefused() throws Exception {
        try {
            // "html" is refused even though "htm" is accepted, so format names must match exactly,
            // apart from case.
            _engine.execute(report("sales", "html"), stream(jrxml("SansSerif")), _tmp.newFile("out.html"));
            fail();
        } catch (RuntimeException e) {
            // The refusal message must name the rejected format, in both execute overloads.
            assertTrue(e.getMessage().contains("html"));
        }
        try {
            _engine.execute(report("sales", "doc"), new ByteArrayOutputStream());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("doc"));
        }
    }

    @Test
    public void missingReportOrFolderIsRefused() {
        try {
            _engine.execute(report("missing", "csv"), new ByteArrayOutputStream());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("missing"));
        }
        try {
            // A null folder passes the constructor and is refused only when execute runs.
            new DataSourceReportEngine(null).execute(report("sales", "csv"), new ByteArrayOutputStream());
            fail();
        } catch (RuntimeException e) {
            assertEquals("No reports folder is set", e.getMessage());
        }
    }
}
