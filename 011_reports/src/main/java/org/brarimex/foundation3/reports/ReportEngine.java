/*
 * Declares the operations a report engine offers: running a Report against an input format stream
 * into a file or output stream, optionally with an images URI or a JasperReports data source, and
 * listing or describing the available reports.
 */
package org.brarimex.foundation3.reports;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;

import org.brarimex.foundation3.reports.model.Report;
import org.brarimex.foundation3.reports.model.ReportInfo;

public interface ReportEngine
{
    void execute(Report report, InputStream inputFormatStream, File outputFile);
    
    void execute(Report report, InputStream inputFormatStream, File outputFile, String imagesURI);

    void execute(Report report, InputStream inputFormatStream,
            OutputStream report_stream);

    void execute(Report report, InputStream inputFormatStream,
            OutputStream report_stream, String imagesURI);

    void execute(Report report, InputStream inputFormatStream,
            OutputStream report_stream, JRDataSource data_source);

    /**
     * The only execute variant that takes no input format stream.
     */
    void execute(Report report, OutputStream report_stream);

    List<ReportInfo> getAvailableReports();
    
    ReportInfo getReportInfo(InputStream inputFormatStream);
}
