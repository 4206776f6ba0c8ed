package org.brarimex.foundation3.tbx;

import org.dom4j.Element;

/**
 * This class used for wrapping TBX term notes.
 */
public class TbxTermNote extends AbstractTbxTypedContentElement {

    public TbxTermNote(Element xmlElement) {
        super(xmlElement);
    }
}
