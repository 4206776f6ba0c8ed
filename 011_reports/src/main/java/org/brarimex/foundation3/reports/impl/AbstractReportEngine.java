/*
 * Compiles JasperReports designs, has a subclass fill them with data, and exports the result as
 * CSV, HTML, PDF or XLS to a file or a stream. Each execute overload compiles a design, either
 * from a caller's stream or from a .jrxml file found under the reports folder. executeReport then
 * builds a file virtualizer, merges the report's parameters with it, calls the abstract
 * fillReport, exports, and cleans up the virtualizer. Settings are loaded once in the constructor,
 * with classpath defaults overlaid by an optional file. getAvailableReports and getReportInfo read
 * designs only to describe their names and user parameters.
 */
package org.brarimex.foundation3.reports.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JExcelApiExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.fill.JRFileVirtualizer;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.brarimex.foundation3.reports.ReportEngine;
import org.brarimex.foundation3.reports.model.Report;
import org.brarimex.foundation3.reports.model.ReportInfo;
import org.brarimex.foundation3.reports.model.ReportParameter;

public abstract class AbstractReportEngine implements ReportEngine {

    /**
     * Classpath resource loaded first by loadProperties; keys in a properties file passed to the
     * constructor take precedence over it.
     */
    private static final String DEFAULT_PROPERTIES_FILE = "jasperreports.properties"; //$NON-NLS-1$
    private static final String FILE_SEPARATOR = "/"; //$NON-NLS-1$
    private static final String X11_HEADLESS_KEY = "java.awt.headless"; //$NON-NLS-1$
    /**
     * Number of pages the virtualizer keeps in memory; when absent executeReport uses 10, and a
     * value that is not an integer makes Integer.parseInt throw.
     */
    protected static final String CACHE_MAX_SIZE_PROPERTY = "jasperreports.cache.max.size"; //$NON-NLS-1$

    /**
     * Holds the classpath defaults, chained under the override file's entries when one was given,
     * so reads must go through getProperty to see both.
     */
    private Properties _properties;
    private File _reportsFolder;

    public AbstractReportEngine(File reportsFolder) {
        this(reportsFolder, null);
    }

    /**
     * Properties are loaded before the headless flag is set because the flag's value comes from
     * them; the key must resolve to a value, as System.setProperty rejects null.
     */
    public AbstractReportEngine(File reportsFolder, File properties) {
        _reportsFolder = reportsFolder;
        _properties = loadProperties(properties);

        // Set property to avoid X11 dependency.
        System.setProperty(X11_HEADLESS_KEY, getProperties().getProperty(X11_HEADLESS_KEY));
    }

    /**
     * Compiles the stream and writes the export to outputLocation, passing no swap directory to
     * the virtualizer.
     */
    public void execute(Report report, InputStream reportStream, File outputLocation) {
        JasperReport jasperReport = compileReport(reportStream, report.getName());
        executeReport(report, jasperReport, outputLocation, null);
    }

    /**
     * Same as the file overload above, but pages the virtualizer evicts from memory go to
     * swapLocation.
     */
    public void execute(Report report, InputStream reportStream, File outputLocation, String swapLocation) {
        JasperReport jasperReport = compileReport(reportStream, report.getName());
        executeReport(report, jasperReport, outputLocation, swapLocation);
    }

    /**
     * Writes the export to the caller's stream, which is left open.
     */
    public void execute(Report report, InputStream reportStream, OutputStream os) {
        JasperReport jasperReport = compileReport(reportStream, report.getName());
        executeReport(report, jasperReport, os, null);
    }

    public void execute(Report report, InputStream reportStream, OutputStream os, String swapLocation) {
        JasperReport jasperReport = compileReport(reportStream, report.getName());
        executeReport(report, jasperReport, os, swapLocation);
    }

    /**
     * Filling from a caller-supplied data source is not offered by this class; the call always
     * throws.
     */
    public void execute(Report report, InputStream reportStream, OutputStream os, JRDataSource dataSource) {
        throw new UnsupportedOperationException();
    }

    /**
     * Looks the design up by report name under the reports folder, then in its subfolders, so the
     * name is given without the ".jrxml" suffix.
     */
    public void execute(Report report, OutputStream os) {
        File reportFile = getReport(report);

        // Goes through the overridable compileReport(File), so a subclass such as
        // DataSourceReportEngine can return a cached compilation instead.
        JasperReport jasperReport = compileReport(reportFile);
        executeReport(report, jasperReport, os, null);
    }

    /**
     * Yields an empty list when no folder was configured; a missing folder is created, so a fresh
     * setup also yields an empty list rather than an error. Any design that fails to parse aborts
     * the whole listing.
     */
    public List<ReportInfo> getAvailableReports() {
        List<ReportInfo> result = new ArrayList<ReportInfo>();

        File reportsFolder = getReportsFolder();
        if (reportsFolder == null) {
            return result;
        }

        // Create folder if it doesn't exist.
        try {
            if (!reportsFolder.exists()) {
                FileUtils.forceMkdir(reportsFolder);
            }
        } catch (IOException e) {
            throw new RuntimeException(Messages.getString("AbstractReportEngine.0"), e); //$NON-NLS-1$
        }

        // listFiles wants extensions without the dot, so ".jrxml" becomes "jrxml"; the true flag
        // searches subfolders too.
        Collection files = FileUtils.listFiles(reportsFolder, new String[] { ".jrxml".substring(1) }, true); //$NON-NLS-1$
        for (Iterator i = files.iterator(); i.hasNext();) {
            File currentFile = (File) i.next();

            String name = currentFile.getName();
            ReportInfo reportInfo = new ReportInfo();
            // For sales/monthly.jrxml the name becomes "monthly"; the subfolder is dropped, so
            // equal file names in different folders produce duplicate names.
            reportInfo.setName(name.substring(0, name.length() - ".jrxml".length())); //$NON-NLS-1$

            JasperDesign design = null;
            try {
                design = JRXmlLoader.load(currentFile);
            } catch (JRException e) {
                throw new RuntimeException(Messages.getString("AbstractReportEngine.1"), e); //$NON-NLS-1$
            }
            // The title comes from the name declared inside the design, which may differ from the
            // file name.
            reportInfo.setTitle(design.getName());
            reportInfo.setParameters(getParameters(design));

            result.add(reportInfo);
        }

        return result;
    }

    /**
     * A stream carries no file name, so both name and title are taken from the design's declared
     * name.
     */
    public ReportInfo getReportInfo(InputStream reportStream) {
        JasperDesign design = null;
        try {
            design = JRXmlLoader.load(reportStream);
        } catch (JRException e) {
            throw new RuntimeException(Messages.getString("AbstractReportEngine.1"), e); //$NON-NLS-1$
        }

        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setName(design.getName());
        reportInfo.setTitle(design.getName());
        reportInfo.setParameters(getParameters(design));

        return reportInfo;
    }

    /**
     * Example: with the property set to "50" the virtualizer holds 50 pages in memory before
     * swapping to disk; without it, 10. Cleanup runs in finally so swap files are removed even
     * when filling or exporting fails.
     */
    private void executeReport(Report report, JasperReport jasperReport, File outputLocation, String swapLocation) {
        int maxpagesInMem = 10;
        String maxSize = getProperties().getProperty(CACHE_MAX_SIZE_PROPERTY);
        if (maxSize != null) {
            maxpagesInMem = Integer.parseInt(maxSize);
        }
        JRFileVirtualizer virtualizer = new JRFileVirtualizer(maxpagesInMem, swapLocation);

        try {
            // The virtualizer must be among the fill parameters or JasperReports would not page
            // through it.
            Map params = processReportParameters(report, virtualizer);
            JasperPrint jasperPrint = fillReport(jasperReport, params);

            exportReport(jasperPrint, outputLocation, report.getOutputFormat());
        } finally {
            virtualizer.cleanup();
        }
    }

    /**
     * Mirrors the file variant; only the export target differs, and the caller's stream is neither
     * flushed nor closed here.
     */
    private void executeReport(Report report, JasperReport jasperReport, OutputStream os, String swapLocation) {
        int maxpagesInMem = 10;
        String maxSize = getProperties().getProperty(CACHE_MAX_SIZE_PROPERTY);
        if (maxSize != null) {
            maxpagesInMem = Integer.parseInt(maxSize);
        }

        JRFileVirtualizer virtualizer = new JRFileVirtualizer(maxpagesInMem, swapLocation);

        try {
            Map params = processReportParameters(report, virtualizer);
            JasperPrint jasperPrint = fillReport(jasperReport, params);

            exportReport(jasperPrint, os, report.getOutputFormat());
        } finally {
            virtualizer.cleanup();
        }
    }

    /**
     * Built-in parameters are skipped, so only those the design declares itself are described, in
     * the design's order.
     */
    private List<ReportParameter> getParameters(JasperDesign design) {
        JRParameter[] parameters = design.getParameters();
        List<ReportParameter> result = new ArrayList<ReportParameter>();

        for (JRParameter element : parameters) {

            JRParameter parameter = element;
            if (parameter.isSystemDefined()) {
                continue;
            }

            ReportParameter reportParameter = new ReportParameter();
            reportParameter.setName(parameter.getName());
            reportParameter.setForPrompting(parameter.isForPrompting());
            reportParameter.setDescription(parameter.getDescription());
            reportParameter.setValueClass(parameter.getValueClass());

            result.add(reportParameter);
        }

        return result;
    }

    /**
     * Fails when no reports folder was configured, since there is nowhere to look.
     */
    private File getReport(Report report) {
        File reportsFolder = getReportsFolder();
        if (reportsFolder == null) {
            throw new RuntimeException(Messages.getString("AbstractReportEngine.9")); //$NON-NLS-1$
        }

        // Tries the direct path first, e.g. name "monthly" gives <folder>/monthly.jrxml; a name
        // such as "sales/monthly" also resolves here because it is joined with "/".
        File reportFile = new File(reportsFolder.getAbsolutePath() + FILE_SEPARATOR + report.getName() + ".jrxml"); //$NON-NLS-1$
        if (!reportFile.exists() && reportsFolder.isDirectory()) {
            // Fallback: the first file in listFiles' order whose name matches exactly is used, so
            // duplicates in several subfolders resolve to whichever is met first.
            Collection files = FileUtils.listFiles(reportsFolder, new String[] { ".jrxml".substring(1) }, true); //$NON-NLS-1$
            for (Iterator i = files.iterator(); i.hasNext();) {
                File candidate = (File) i.next();
                if (candidate.getName().equals(report.getName() + ".jrxml")) { //$NON-NLS-1$
                    reportFile = candidate;
                    break;
                }
            }
        }
        // Reached with a missing file when neither lookup found it, or when the folder is not a
        // directory.
        if (!reportFile.exists()) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.6"), report.getName())); //$NON-NLS-1$
        }

        return reportFile;
    }

    private File getReportsFolder() {
        return _reportsFolder;
    }

    /**
     * Builds the settings: classpath defaults first, then, if a file is given, a new Properties
     * wrapping the defaults so the file's keys win and missing keys fall back.
     */
    private Properties loadProperties(File propertiesFile) {
        Properties properties = new Properties();
        InputStream defaults = null;
        try {
            defaults = getClass().getClassLoader().getResourceAsStream(DEFAULT_PROPERTIES_FILE);
            properties.load(defaults);
        } catch (IOException e) {
            throw new RuntimeException(Messages.getString("AbstractReportEngine.8"), e); //$NON-NLS-1$
        } finally {
            IOUtils.closeQuietly(defaults);
        }

        if (propertiesFile == null) {
            return properties;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(propertiesFile);
        } catch (IOException e) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.2"), //$NON-NLS-1$
                    propertiesFile.getAbsolutePath()), e);
        }

        // Chaining rather than merging keeps the defaults visible only through getProperty; a
        // plain get() on this object would not see them.
        properties = new Properties(properties);

        try {
            properties.load(in);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.7"), //$NON-NLS-1$
                    propertiesFile.getAbsolutePath()), e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return properties;
    }

    /**
     * Opens the file itself and closes it in finally whether compilation succeeds or not; errors
     * name the file's absolute path.
     */
    protected JasperReport compileReport(File reportFile) {
        InputStream in = null;
        try {
            in = new FileInputStream(reportFile);
        } catch (IOException e) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.2"), //$NON-NLS-1$
                    reportFile.getAbsolutePath()), e);
        }

        JasperReport result = null;
        try {
            result = JasperCompileManager.compileReport(in);
        } catch (JRException e) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.3"), //$NON-NLS-1$
                    reportFile.getAbsolutePath()), e);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return result;
    }

    /**
     * The caller's stream is not closed here; reportName is used only in the error message.
     */
    protected JasperReport compileReport(InputStream reportStream, String reportName) {
        JasperReport result = null;
        try {
            result = JasperCompileManager.compileReport(reportStream);
        } catch (JRException e) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.3"), //$NON-NLS-1$
                    reportName), e);
        }

        return result;
    }

    /**
     * Ensures the parent folder and the file exist before exporting, wrapping any failure with the
     * path.
     */
    protected void exportReport(JasperPrint jasperPrint, File outputLocation, String outputFormat) {
        // Validate path.
        try {
            File outputFolder = new File(FilenameUtils.getFullPath(outputLocation.getAbsolutePath()));
            if (!outputFolder.exists()) {
                try {
                    FileUtils.forceMkdir(outputFolder);
                } catch (Exception e) {
                    throw new RuntimeException(
                            String.format(Messages.getString("AbstractReportEngine.0"), outputFolder.getAbsolutePath()), //$NON-NLS-1$
                            e);
                }
            }

            if (!outputLocation.exists()) {
                outputLocation.createNewFile();
            }
        } catch (IOException e) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.0"), outputLocation), e); //$NON-NLS-1$
        }

        JRExporter exporter = null;

        // Formats match case-insensitively, and only "htm" selects HTML; "html" falls through to
        // the unsupported-format error.
        if (outputFormat.equalsIgnoreCase("csv")) { //$NON-NLS-1$
            exporter = new JRCsvExporter();

        } else if (outputFormat.equalsIgnoreCase("htm")) { //$NON-NLS-1$

            try {
                String file = outputLocation.getAbsolutePath();
                JasperExportManager.exportReportToHtmlFile(jasperPrint, file);
                // HTML is written by JasperExportManager straight to the path, so the stream-based
                // export below is skipped.
                return;
            } catch (JRException e) {
                throw new RuntimeException(Messages.getString("AbstractReportEngine.5"), e); //$NON-NLS-1$
            }

        } else if (outputFormat.equalsIgnoreCase("pdf")) { //$NON-NLS-1$

            exporter = new JRPdfExporter();

        } else if (outputFormat.equalsIgnoreCase("xls")) { //$NON-NLS-1$

            exporter = new JExcelApiExporter();
            // Drops blank rows between records and lets numeric values become typed cells instead
            // of text.
            exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
            exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);

        } else {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.4"), outputFormat)); //$NON-NLS-1$
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(outputLocation);
        } catch (IOException e) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.2"), //$NON-NLS-1$
                    outputLocation), e);
        }

        // Every exporter needs JASPER_PRINT and OUTPUT_STREAM. The stream opened above is closed
        // after the export, whether or not it succeeds.
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);

        // On failure the finally closes the stream quietly; on success it stays open for the
        // explicit close below, so an error while closing is reported instead of swallowed.
        boolean exported = false;
        try {
            exporter.exportReport();
            exported = true;
        } catch (JRException e) {
            throw new RuntimeException(Messages.getString("AbstractReportEngine.5"), e); //$NON-NLS-1$
        } finally {
            if (!exported) {
                IOUtils.closeQuietly(os);
            }
        }

        try {
            os.close();
        } catch (IOException e) {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.10"), //$NON-NLS-1$
                    outputLocation), e);
        }
    }

    /**
     * Unlike the file variant, HTML here goes through JRHtmlExporter into the caller's stream,
     * which is not closed afterwards.
     */
    protected void exportReport(JasperPrint jasperPrint, OutputStream os, String outputFormat) {
        JRExporter exporter = null;

        if (outputFormat.equalsIgnoreCase("csv")) { //$NON-NLS-1$
            exporter = new JRCsvExporter();

        } else if (outputFormat.equalsIgnoreCase("htm")) { //$NON-NLS-1$
            exporter = new JRHtmlExporter();
            // Turns off image-based alignment in the HTML exporter.
            exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);

        } else if (outputFormat.equalsIgnoreCase("pdf")) { //$NON-NLS-1$
            exporter = new JRPdfExporter();

        } else if (outputFormat.equalsIgnoreCase("xls")) { //$NON-NLS-1$
            exporter = new JExcelApiExporter();
            exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
            exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);

        } else {
            throw new RuntimeException(String.format(Messages.getString("AbstractReportEngine.4"), outputFormat)); //$NON-NLS-1$
        }

        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);

        try {
            exporter.exportReport();
        } catch (JRException e) {
            throw new RuntimeException(Messages.getString("AbstractReportEngine.5"), e); //$NON-NLS-1$
        }
    }

    /**
     * Subclasses supply the data; params already holds the report's values plus
     * REPORT_VIRTUALIZER.
     */
    protected abstract JasperPrint fillReport(JasperReport jasperReport, Map params);

    protected Properties getProperties() {
        return _properties;
    }

    /**
     * Copies into a new map so the report's own map is not changed; a null or empty parameter map
     * is allowed.
     */
    protected Map processReportParameters(Report report, JRFileVirtualizer virtualizer) {
        Map result = new HashMap();
        Map reportParams = report.getParameters();
        if (!MapUtils.isEmpty(reportParams)) {
            result.putAll(reportParams);
        }

        // Put after the copy, so it replaces any same-named entry the report supplied.
        result.put("REPORT_VIRTUALIZER", virtualizer); //$NON-NLS-1$
        return result;
    }

}
