/*
 * Lists the lowercase tag names bpt, bx, ept, ex, it, ph and x, and answers membership tests
 * against them.
 */
package org.brarimex.foundation3.placeables;

import java.util.HashSet;
import java.util.Set;

public enum PlaceableTagName
{
	BPT( "bpt" ), //$NON-NLS-1$
	BX( "bx" ), //$NON-NLS-1$
	EPT( "ept" ), //$NON-NLS-1$
	EX( "ex" ), //$NON-NLS-1$
	IT( "it" ), //$NON-NLS-1$
	PH( "ph" ), //$NON-NLS-1$
	X( "x" ); //$NON-NLS-1$

	private static Set<String> TAG_NAMES;

	/**
	 * Runs after the constants exist, so values() is complete. Lookups are exact and
	 * case-sensitive: "ph" is found but "PH" is not.
	 */
	static
	{
		TAG_NAMES = new HashSet<String>( );

		for ( PlaceableTagName tag : PlaceableTagName.values( ) )
		{
			TAG_NAMES.add( tag.tagName( ) );
		}
	}

	public static boolean containsTag( String tagName )
	{
		return TAG_NAMES.contains( tagName );
	}

	private String _value;

	PlaceableTagName( String value )
	{
		this._value = value;
	}

	public String tagName( )
	{
		return _value;
	}

	/**
	 * Returns the lowercase tag text, so BPT prints as bpt.
	 */
	@Override
	public String toString( )
	{
		return tagName( );
	}
}
