/*
 * Builder contract that collects text and sub-elements and yields a PlaceableContent: a sized
 * source of a ListIterator over TextHolder items. The four-argument addSubElement is deprecated.
 */
package org.brarimex.foundation3.placeables;

import java.util.ListIterator;

public interface PlaceableContentBuilder
{
    public interface PlaceableContent
    {
        ListIterator<TextHolder> contentIterator( );

        int size( );
    }

    @Deprecated
    void addSubElement( String tagName, String attributeName, String value,
            String text );

    void addSubElement( String tagName, String attributeName, String text );

    void addText( String text );

    PlaceableContent getPlaceableContent( );
}
