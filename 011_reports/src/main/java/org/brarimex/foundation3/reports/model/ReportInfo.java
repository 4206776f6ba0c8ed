/*
 * Holds the name, title and declared parameters of a report design through plain getters and
 * setters; nothing is checked or copied, so the list is the one the caller set.
 */
package org.brarimex.foundation3.reports.model;

import java.util.List;

/**
 * Describes a report design: its name, its title and the parameters it declares.
 */
public class ReportInfo {

    private String _name;
    private String _title;
    /**
     * Stays null until setParameters is called.
     */
    private List<ReportParameter> _parameters;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public List<ReportParameter> getParameters() {
        return _parameters;
    }

    public void setParameters(List<ReportParameter> parameters) {
        _parameters = parameters;
    }
}
