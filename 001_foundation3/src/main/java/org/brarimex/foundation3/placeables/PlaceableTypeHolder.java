/*
 * Wraps a placeable type name. Instances come only from createInstance, because the constructor is
 * private.
 */
package org.brarimex.foundation3.placeables;

public class PlaceableTypeHolder
{
    public static PlaceableTypeHolder createInstance( String placeableType )
    {
        return new PlaceableTypeHolder( placeableType );
    }

    private String _placeableType;

    private PlaceableTypeHolder( String placeableType )
    {
        this._placeableType = placeableType;
    }

    /**
     * Compares against a String: the result is true only when obj is a String equal to the wrapped
     * name, and any non-String argument gives false.
     */
    @Override
    public boolean equals( Object obj )
    {
        if ( !( obj instanceof String ) )
        {
            return false;
        }
        String incomingType = ( String ) obj;

        return _placeableType.equals( incomingType );
    }

    public String getType( )
    {
        return _placeableType;
    }

    /**
     * Uses the same hash as the wrapped name's String.
     */
    @Override
    public int hashCode( )
    {
        return _placeableType.hashCode( );
    }
}
