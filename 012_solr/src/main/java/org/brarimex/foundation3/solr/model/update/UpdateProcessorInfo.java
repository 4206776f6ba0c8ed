/*
 * Collects the result of an update: a partial flag, a list of per-part UpdateProcessorSubInfo
 * results and a list of unhandled exception texts.
 */
package org.brarimex.foundation3.solr.model.update;

import java.util.List;

public class UpdateProcessorInfo
{

    private boolean _partial;

    /**
     * Null until set; the list reference is stored and returned as is.
     */
    private List<UpdateProcessorSubInfo> _subInfos;

    private List<String> _unhandledExceptions;

    public List<UpdateProcessorSubInfo> getSubInfos()
    {
        return _subInfos;
    }

    public List<String> getUnhandledExceptions()
    {
        return _unhandledExceptions;
    }

    public boolean isPartial()
    {
        return _partial;
    }

    public void setPartial(boolean partial)
    {
        this._partial = partial;
    }

    public void setSubInfos(List<UpdateProcessorSubInfo> subInfos)
    {
        this._subInfos = subInfos;
    }

    public void setUnhandledExceptions(List<String> unhandledExceptions)
    {
        this._unhandledExceptions = unhandledExceptions;
    }

    @Override
    public String toString()
    {
        // The lists print through their own toString, so each sub info and its command infos
        // appear nested.
        return "UpdateProcessorInfo [_partial=" + _partial + ", _unhandledExceptions=" + _unhandledExceptions + ", _subInfos=" + _subInfos + "]";
    }

}
