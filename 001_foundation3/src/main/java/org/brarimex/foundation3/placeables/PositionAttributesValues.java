package org.brarimex.foundation3.placeables;

/**
 * Provides the allowed <em>type</em> values for marking isolated
 * placeables.
 */
public class PositionAttributesValues
{
    /**
     * Value used to identify placeables that represent an isolated
     * <em>close tag</em> type.
     */
    public static final String ISOLATED_CLOSE = "close"; //$NON-NLS-1$

    /**
     * Value used to identify placeables that represent an isolated
     * <em>open tag</em> type.
     */
    public static final String ISOLATED_OPEN = "open"; //$NON-NLS-1$
}
