package org.brarimex.foundation3.tbx;

import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;

/**
 * Implemented by DCA elements like:
 * 
 * <pre>
 * 	 &lt;descrip&gt;,&lt;termNote&gt;, &lt;ntig&gt;, tig, term, p
 * </pre>
 */
public interface TbxContentHolder extends TbxElement {

    /**
     * Returns the element's content as a list of text holders.
     */
    public List<TextHolder> getContent();
}
