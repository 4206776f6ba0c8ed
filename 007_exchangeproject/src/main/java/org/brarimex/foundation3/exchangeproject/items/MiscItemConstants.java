package org.brarimex.foundation3.exchangeproject.items;

/**
 * Constants for keys of the misc item properties map
 */
public class MiscItemConstants
{
    /**
     * Keys into MiscItem.getProperties(). Some contain spaces, so use these constants rather than
     * retyping them.
     */
    public static final String CAPTIVE_MODE = "captive mode"; //$NON-NLS-1$

    public static final String PAYLOAD_ID = "payloadId"; //$NON-NLS-1$

    public static final String SUBMISSION_ID = "submission ID"; //$NON-NLS-1$

    public static final String SIMPLE_VIEW = "simpleView";
    
    private MiscItemConstants()
    {
        // prevent instantiation
    }
}
