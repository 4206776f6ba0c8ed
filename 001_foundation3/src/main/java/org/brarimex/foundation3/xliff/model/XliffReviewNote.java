/*
 * Wraps a review note element through its parent note class; from and timestamp are not kept here,
 * since the getters return null and the setters do nothing.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.Date;

import org.dom4j.Element;

/** Xliff &lt;review&gt;&lt;note&gt; */
public class XliffReviewNote extends AbstractXliffNote
{
    public XliffReviewNote(Element xliffReviewNoteElement)
    {
        super(xliffReviewNoteElement);
    }

    public String getFrom()
    {
        return null;
    }

    public Date getTimestamp()
    {
        return null;
    }

    public void setFrom(String from)
    {
    }

    public void setTimestamp(Date timestamp)
    {
    }
}
