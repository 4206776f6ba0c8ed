/*
 * Groups the command results of one part of an update with a total count and an error text.
 */
package org.brarimex.foundation3.solr.model.update;

import java.util.List;

public class UpdateProcessorSubInfo {

    private List<UpdateProcessorCommandInfo> _commandInfos;

    private String _error;

    /**
     * Set independently of commandInfos; nothing keeps it equal to that list's size.
     */
    private int _total;

    public List<UpdateProcessorCommandInfo> getCommandInfos() {
	return _commandInfos;
    }

    public String getError() {
	return _error;
    }

    public int getTotal() {
	return _total;
    }

    public void setCommandInfos(List<UpdateProcessorCommandInfo> commandInfos) {
	this._commandInfos = commandInfos;
    }

    public void setError(String idError) {
	this._error = idError;
    }

    public void setTotal(int total) {
	this._total = total;
    }

    @Override
    public String toString() {
	// The error is labelled _idError in this output.
	return "UpdateProcessorSubInfo [_total=" + _total + ", _idError=" + _error + ", _commandInfos=" + _commandInfos
		+ "]";
    }

}
