/*
 * Mutable holder that pairs an attribute type with a term entry id, through plain getters and
 * setters with no checks.
 */
package org.brarimex.foundation3.tbx.model.image;

public class ImageInfoHolder {

    private String _attributeType;
    private String _termEntryId;

    public String getAttributeType() {
        return _attributeType;
    }

    public String getTermEntryId() {
        return _termEntryId;
    }

    public void setAttributeType(String attributeType) {
        this._attributeType = attributeType;
    }

    public void setTermEntryId(String termEntryId) {
        this._termEntryId = termEntryId;
    }
}
