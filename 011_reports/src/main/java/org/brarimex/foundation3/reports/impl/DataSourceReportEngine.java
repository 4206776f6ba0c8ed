package org.brarimex.foundation3.reports.impl;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Implemented using Jasper's reporting engine using {@link JRDataSource Data
 * Souce} for data rendering. JRDataSource should be associated with
 * {@link Thread} using {@link #setDataSource(JRDataSource)}
 */
public class DataSourceReportEngine extends AbstractReportEngine {

    /**
     * Static, so shared by every engine instance on the same thread. With caching on, the cached
     * report is reused by later calls on that thread for the same file, or for any stream, and is
     * replaced only when a different file is compiled.
     */
    private static final ThreadLocal<JasperReport> _compiledReport = new ThreadLocal<JasperReport>();
    private static final ThreadLocal<File> _compiledReportFile = new ThreadLocal<File>();
    private static final ThreadLocal<JRDataSource> _dataSource = new ThreadLocal<JRDataSource>();

    public static ThreadLocal<JasperReport> getCompiledreport() {
        return _compiledReport;
    }

    private boolean _cacheCompiledReport;

    public DataSourceReportEngine(File reportsFolder) {
        super(reportsFolder);
    }

    public DataSourceReportEngine(File reportsFolder, File properties) {
        super(reportsFolder, properties);
    }

    public JRDataSource getDataSource() {
        return _dataSource.get();
    }

    public boolean isCacheCompiledReport() {
        return _cacheCompiledReport;
    }

    /**
     * Whether compiled report should be cached using {@link ThreadLocal} or not
     * {@link #_cacheCompiledReport}
     * 
     * @param cacheCompiledReport
     */
    public void setCacheCompiledReport(boolean cacheCompiledReport) {
        _cacheCompiledReport = cacheCompiledReport;
    }

    public void setDataSource(JRDataSource dataSource) {
        _dataSource.set(dataSource);
    }

    @Override
    protected JasperReport compileReport(File reportFile) {
        JasperReport report = null;
        if (isCacheCompiledReport()) {
            ThreadLocal<JasperReport> compiledreport = getCompiledreport();
            // A cached report is reused only when it was compiled from the same file.
            if (compiledreport.get() == null || !reportFile.equals(_compiledReportFile.get())) {
                compiledreport.set(super.compileReport(reportFile));
                _compiledReportFile.set(reportFile);
            }
            report = compiledreport.get();
        } else {
            report = super.compileReport(reportFile);
        }
        return report;
    }

    @Override
    protected JasperReport compileReport(InputStream reportStream, String reportName) {
        JasperReport report = null;

        if (isCacheCompiledReport()) {
            ThreadLocal<JasperReport> compiledreport = getCompiledreport();
            // Once a report is cached, the given stream is left unread.
            if (compiledreport.get() == null) {
                compiledreport.set(super.compileReport(reportStream, reportName));
                _compiledReportFile.remove();
            }
            report = compiledreport.get();
        } else {
            report = super.compileReport(reportStream, reportName);
        }

        return report;

    }

    @SuppressWarnings("unchecked")
    @Override
    protected JasperPrint fillReport(JasperReport jasperReport, Map params) {
        try {
            // Uses the data source set on the calling thread. It stays set after the fill until it
            // is replaced.
            return JasperFillManager.fillReport(jasperReport, params, getDataSource());
        } catch (JRException e) {
            throw new RuntimeException(Messages.getString("DataSourceReportEngine.0"), e); //$NON-NLS-1$
        }
    }
}
