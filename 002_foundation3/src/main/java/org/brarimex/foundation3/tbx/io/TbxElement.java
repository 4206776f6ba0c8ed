/*
 * SAX-style start-element callback through which TBX element handlers receive tags.
 */
package org.brarimex.foundation3.tbx.io;

import org.xml.sax.Attributes;

public interface TbxElement {
    void startElement(String uri, String localName, final String name,
            final Attributes attrs);
}
