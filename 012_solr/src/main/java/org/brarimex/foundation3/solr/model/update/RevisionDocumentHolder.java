package org.brarimex.foundation3.solr.model.update;

import org.brarimex.foundation3.solr.util.UniqueIdentifier;

/**
 * The RevisionDocumentHolder class
 *
 */
public class RevisionDocumentHolder
{
    
    /**
     * The document payload.
     */
    private Object _payload;
    
    /**
     * The holder revision.
     */
    private int _revision;
    
    /**
     * The holder session.
     */
    private UniqueIdentifier _session;

    /**
     * The holder type.
     */
    private RevisionCommand _type;

    /**
     * The holder visibility.
     */
    private boolean _visible;

    /**
     * Creates a new instance.
     */
    public RevisionDocumentHolder()
    {
    }

    /**
     * Creates a new instance.
     * 
     * @param revision
     *            The holder revision.
     * @param type
     *            The holder type.
     * @param visible
     *            The holder visibility.
     * @param session
     *            The holder session.
     * @param payload
     *            The document payload.
     */
    public RevisionDocumentHolder(int revision, RevisionCommand type, boolean visible, UniqueIdentifier session, Object payload)
    {
        // All values are stored as given with no checks, and type and session may be null. The
        // no-argument constructor leaves revision 0, visibility false and the rest null.
        _revision = revision;
        _type = type;
        _payload = payload;
        _visible = visible;
        _session = session;
    }

    /**
     * Gets the document payload.
     * 
     * @return The document payload.
     */
    public Object getPayload()
    {
        // The payload is an untyped Object, so callers have to know its real type before casting.
        return _payload;
    }

    /**
     * Gets the holder revision.
     * 
     * @return The holder revision.
     */
    public int getRevision()
    {
        return _revision;
    }

    /**
     * @return the _session
     */
    public UniqueIdentifier getSession()
    {
        return _session;
    }

    /**
     * Gets the holder type.
     * 
     * @return The holder type.
     */
    public RevisionCommand getType()
    {
        return _type;
    }

    /**
     * Gets the holder visibility.
     * 
     * @return The holder visibility.
     */
    public boolean isVisible()
    {
        return _visible;
    }

    /**
     * Sets the document payload.
     * 
     * @param payload
     *            The document payload.
     */
    public void setPayload(Object payload)
    {
        this._payload = payload;
    }

    /**
     * Sets the holder revision.
     * 
     * @param revision
     *            The holder revision.
     */
    public void setRevision(int revision)
    {
        this._revision = revision;
    }

    /**
     * @param session the _session to set
     */
    public void setSession(UniqueIdentifier session)
    {
        this._session = session;
    }

    /**
     * Sets the holder type.
     * 
     * @param type
     *            The holder type.
     */
    public void setType(RevisionCommand type)
    {
        // Revision, type, visibility and session are independent; no setter checks them against
        // each other.
        this._type = type;
    }

    /**
     * Sets the holder visibility.
     * 
     * @param visible
     *            The holder visibility.
     */
    public void setVisible(boolean visible)
    {
        this._visible = visible;
    }

}
