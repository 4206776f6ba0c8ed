/*
 * Pairs the text passed to the TextHolder constructor with a mutable string index.
 */
package org.brarimex.foundation3.placeables;

public class Placeable extends TextHolder
{
    private String _index;

    public Placeable( String placeableText, String index )
    {
        super( placeableText );
        this._index = index;
    }

    public String getIndex( )
    {
        return _index;
    }

    public void setIndex( String index )
    {
        _index = index;
    }
}
