/*
 * Contract for a handler that reports which type strings it accepts and builds a placeable from an
 * element.
 */
package org.brarimex.foundation3.placeables;

import org.dom4j.Element;

public interface PlaceableTypeHandler
{
    boolean canHandleType( String placeableType );

    TypedPlaceable fromElement( Element element, String placeableText, String index );
}
