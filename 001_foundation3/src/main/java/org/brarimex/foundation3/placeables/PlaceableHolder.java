/*
 * Mutable pair of a placeable type name and its closing type, with no validation. The no-argument
 * constructor leaves both null until the setters fill them.
 */
package org.brarimex.foundation3.placeables;

public class PlaceableHolder
{
    private PlaceableClosingType _closingType;

    private String _type;

    public PlaceableHolder( )
    {
        super( );
    }

    public PlaceableHolder( String type, PlaceableClosingType closingType )
    {
        this._type = type;
        this._closingType = closingType;
    }

    public PlaceableClosingType getClosingType( )
    {
        return _closingType;
    }

    public String getType( )
    {
        return _type;
    }

    public void setClosingType( PlaceableClosingType closingType )
    {
        _closingType = closingType;
    }

    public void setType( String type )
    {
        this._type = type;
    }
}
