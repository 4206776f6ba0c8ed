package org.brarimex.foundation3.core.progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * This class is used to write a log file about a process.
 *
 */
public class LogfileWriterListener implements ProcessStatusListener {

    /** local logfile */
    private String logfile;

    /** title for the header */
    private String title;

    /** private state vars */
    private boolean headerPrinted = false;

    /** print header once */
    private boolean headerOnce = false;

    /**
     * Creates a LogFileWriterListener
     * 
     * @param logfile
     *            logfile
     * @param title
     *            title
     * @param delete
     *            delete on 'true'
     */
    public LogfileWriterListener(String logfile, String title, boolean delete) {
        this.logfile = logfile;
        this.title = title;
        if (delete)
            try {
                new File(logfile).delete();
            } catch (Throwable e) {
            }
    }

    /**
     * Creates a LogfileWriterListener
     * 
     * @param logfile
     *            logfile
     * @param title
     *            title
     * @param delete
     *            delete on 'true'
     * @param printHeaderOnce
     *            'true' prints the header once
     */
    public LogfileWriterListener(String logfile, String title, boolean delete, boolean printHeaderOnce) {
        this(logfile, title, delete);
        headerOnce = printHeaderOnce;
    }

    /**
     * Listen for updates on given listner.
     * 
     * @param entryCount
     *            entry count.
     * @param percentage
     *            percentage.
     * @param message
     *            message.
     */
    @Override
    public void listen(int entryCount, int percentage, String message) throws IOException {
        if (StringUtils.isBlank(message))
            return; // blank message
        PrintWriter w = new PrintWriter(
                new OutputStreamWriter(new FileOutputStream(getLogfile(), true), "UTF8")); //$NON-NLS-1$
        // Without headerOnce a header precedes every message; with it, only the first message of
        // this instance.
        if (!headerOnce || !headerPrinted) {
            // The header looks like "# <date> - title"; a blank title drops the " - " part.
            w.println("# " + new Date() + (StringUtils.isNotBlank(getTitle()) ? (" - " + getTitle()) : StringUtils.EMPTY)); //$NON-NLS-1$ //$NON-NLS-2$
            headerPrinted = true;
        }
        w.println(message);
        w.close();
    }

    public String getLogfile() {
        return logfile;
    }

    public void setLogfile(String logfile) {
        this.logfile = logfile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
