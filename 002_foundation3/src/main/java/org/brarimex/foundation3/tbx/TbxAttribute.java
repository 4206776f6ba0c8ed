/*
 * Maps each TBX attribute constant to its XML attribute name, which toString also returns, so
 * constants can be joined into strings directly.
 */
package org.brarimex.foundation3.tbx;

/**
 * Enum used for TBX Attributes;
 */
public enum TbxAttribute {

	ID("id"),
	TARGET("target"),
	LANGUAGE("lang"),
	/**
	 * Built from the already initialized LANGUAGE constant, giving "xml:lang". A constant reused
	 * this way must stay declared before its users, as MARKER and AV_MARKER do for their
	 * gs4tr-prefixed forms.
	 */
	LANGUAGE_NS(TbxConstants.XML_PREFIX + ":" + LANGUAGE.attribute()),
	POS("pos"),
	TYPE(Messages.getString("TbxAttribute.0")), //$NON-NLS-1$
	MARKER("markerID"),
	MARKERNS(TbxConstants.GS4TR_PREFIX + ":" + MARKER.attribute()),
    AV_MARKER("availableMarker"),
    AV_MARKERNS(TbxConstants.GS4TR_PREFIX + ":" + AV_MARKER.attribute()),
	TERMENTRY_ID("termEntryId");

    private String _value;

    private TbxAttribute(String value) {
        _value = value;
    }

    public String attribute() {
    	return _value;
    }

    @Override
    public String toString() {
        return attribute();
    }
}
