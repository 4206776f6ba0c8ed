/*
 * Text holder for a sub element, starting with empty text and carrying an optional id that stays
 * null when the no-argument constructor is used.
 */
package org.brarimex.foundation3.placeables;

public class Sub extends TextHolder {

    public static final String SUB_TAG = "sub"; //$NON-NLS-1$    

    private String _subId;

    public Sub() {
        super(""); //$NON-NLS-1$
    }

    public Sub(String subId) {
        super(""); //$NON-NLS-1$        
        _subId = subId;
    }

    public String getSubId() {
        return _subId;
    }
}
