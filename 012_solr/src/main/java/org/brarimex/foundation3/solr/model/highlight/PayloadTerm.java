package org.brarimex.foundation3.solr.model.highlight;

import java.util.Arrays;

import org.apache.lucene.index.Term;
import org.apache.lucene.util.BytesRef;

/**
 * The PayloadTerm class used to buffer term and payload together.
 *
 */
public class PayloadTerm
{

    /**
     * A payload.
     */
    private BytesRef _payload;

    /**
     * A term.
     */
    private Term _term;

    /**
     * Creates a new instance.
     * 
     * @param term
     *            A term.
     * @param payload
     *            A payload.
     */
    public PayloadTerm(Term term, BytesRef payload)
    {
        // Both references are stored as given; term and payload are not copied.
        _term = term;
        _payload = payload;
    }

    /**
     * Creates a new instance.
     */
    public PayloadTerm()
    {
    }

    /**
     * Gets a payload.
     * 
     * @return A payload.
     */
    public BytesRef getPayload()
    {
        return _payload;
    }

    /**
     * Gets a term.
     * 
     * @return A term.
     */
    public Term getTerm()
    {
        return _term;
    }

    /**
     * Sets a payload.
     * 
     * @param payload
     *            A payload.
     */
    public void setPayload(BytesRef payload)
    {
        this._payload = payload;
    }

    /**
     * Sets a term.
     * 
     * @param term
     *            A term.
     */
    public void setTerm(Term term)
    {
        this._term = term;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Both term and payload must be set, or this throws NullPointerException. The term prints
        // as UTF-8 text and the payload as its raw byte array.
        return "(" + _term.bytes().utf8ToString() + "," + Arrays.toString(_payload.bytes) + ")";
    }

}
