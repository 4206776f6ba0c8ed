/*
 * Carries one parameter of a report design as a mutable bean: its name, whether to prompt for it,
 * a description and the Java class of its value.
 */
package org.brarimex.foundation3.reports.model;

/**
 * A parameter declared in a report design.
 */
public class ReportParameter {

    private String _name;
    /**
     * Defaults to false, so a parameter is not prompted for until setForPrompting(true) is called.
     */
    private boolean _forPrompting;
    private String _description;
    private Class<?> _valueClass;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * Whether the user should be asked for a value.
     */
    public boolean isForPrompting() {
        return _forPrompting;
    }

    public void setForPrompting(boolean forPrompting) {
        _forPrompting = forPrompting;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public Class<?> getValueClass() {
        return _valueClass;
    }

    public void setValueClass(Class<?> valueClass) {
        _valueClass = valueClass;
    }
}
