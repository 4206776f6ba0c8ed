/*
 * TypedPlaceable of type x-revision built from its text and id. It carries an optional
 * RevisionInfo that stays null until setRevisionInfo is called.
 */
package org.brarimex.foundation3.placeables;

public class RevisionPlaceable extends TypedPlaceable
{
    private RevisionInfo _revisionInfo;

    public RevisionInfo getRevisionInfo( )
    {
        return _revisionInfo;
    }

    public RevisionPlaceable( PlaceableClosingType closingType,
            String placeableText, String id )
    {
        super( closingType, placeableText,
                PlaceableTypeHolder
                        .createInstance( "x-revision" ), //$NON-NLS-1$
                id );
    }

    public void setRevisionInfo( RevisionInfo revisionInfo )
    {
        this._revisionInfo = revisionInfo;
    }
}
