package org.brarimex.foundation3.placeables;

public enum PlaceableClosingType
{
	/** represents a closable placeable `close` aka, closable `</foo>` */
	CLOSE,

	/** represents a closable placeable `open` aka, closable `<bar>` */
	OPEN,

	/**
	 * represents a placeable that is `standalone` aka, not closable
	 */
	STANDALONE;

	/**
	 * Given a PlaceableClosingType.OPEN returns PlaceableClosingType.CLOSE.
	 * Given a PlaceableClosingType.CLOSE returns PlaceableClosingType.OPEN. If
	 * the incoming type is not OPEN or CLOSE an exception is thrown.
	 */
	public static PlaceableClosingType invertClosingType( PlaceableClosingType toInvert )
	{
		if ( PlaceableClosingType.OPEN == toInvert )
		{
			return PlaceableClosingType.CLOSE;
		}
		else if ( PlaceableClosingType.CLOSE == toInvert )
		{
			return PlaceableClosingType.OPEN;
		}

		// Reached for STANDALONE and for null, since null equals neither OPEN nor CLOSE.
		throw new RuntimeException( "closable type not OPEN or CLOSE" ); //$NON-NLS-1$
	}
}
