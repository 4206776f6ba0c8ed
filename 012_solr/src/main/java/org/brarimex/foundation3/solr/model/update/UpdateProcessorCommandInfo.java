/*
 * Records the outcome for one command of an update: an error text, a skip flag, a version and a
 * payload. The payload is held as Object, and payloadToDocument and payloadToBean only yield a
 * value when it is a SolrInputDocument. The bean form goes through SolrDocumentBuilder and the
 * shared binder from BinderHolder.
 */
package org.brarimex.foundation3.solr.model.update;

import org.apache.solr.common.SolrInputDocument;
import org.brarimex.foundation3.solr.util.BinderHolder;
import org.brarimex.foundation3.solr.util.SolrDocumentBuilder;

public class UpdateProcessorCommandInfo
{

    private String _error;

    /**
     * May be any object; only a SolrInputDocument is recognised by the payload conversion methods.
     */
    private Object _payload;

    private boolean _skip;

    /**
     * Zero until set.
     */
    private long _version;

    public String getError()
    {
        return _error;
    }

    public Object getPayload()
    {
        return _payload;
    }

    public long getVersion()
    {
        return _version;
    }

    public boolean isSkip()
    {
        return _skip;
    }

    @SuppressWarnings("unchecked")
    public <T> T payloadToBean(Class<T> type)
    {
        if (_payload instanceof SolrInputDocument)
        {
            // Returns null unless the payload is a SolrInputDocument; otherwise the bean is bound
            // from a converted document on each call.
            return BinderHolder.get().getBean(type, SolrDocumentBuilder.toSolrDocument((SolrInputDocument) _payload));
        }
        else
        {
            return null;
        }
    }

    public SolrInputDocument payloadToDocument()
    {
        if (_payload instanceof SolrInputDocument)
        {
            // The stored instance itself is returned, so changes to it alter the payload held
            // here.
            return (SolrInputDocument) _payload;
        }
        else
        {
            return null;
        }
    }

    public void setError(String error)
    {
        this._error = error;
    }

    public void setPayload(Object payload)
    {
        this._payload = payload;
    }

    public void setSkip(boolean skip)
    {
        this._skip = skip;
    }

    public void setVersion(long version)
    {
        this._version = version;
    }

    @Override
    public String toString()
    {
        return "UpdateProcessorCommandInfo [_payload=" + _payload + ", _error=" + _error + ", _version=" + _version + ", _skip=" + _skip + "]";
    }

}
