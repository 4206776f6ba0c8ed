package org.brarimex.foundation3.tbx;

import org.dom4j.Element;

/**
 * This class used for wrapping TBX Description.
 */
public class TbxDescription extends AbstractTbxTypedContentElement {

    public TbxDescription(Element xmlElement) {
        super(xmlElement);
    }

    public void setType(TbxDescriptionTypes tbxDescriptionTypes) {
    }
}
