package org.brarimex.foundation3.reports.model;

import java.util.Map;

/**
 * A report to run: the name of its design, the output format (csv, htm, pdf or xls) and the
 * values of its parameters by name.
 */
public class Report {

    private String _name;
    private String _outputFormat;
    private Map _parameters;

    public Report(String name, String outputFormat, Map parameters) {
        _name = name;
        _outputFormat = outputFormat;
        _parameters = parameters;
    }

    public String getName() {
        return _name;
    }

    public String getOutputFormat() {
        return _outputFormat;
    }

    public Map getParameters() {
        return _parameters;
    }
}
