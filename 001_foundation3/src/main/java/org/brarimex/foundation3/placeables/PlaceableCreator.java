/*
 * Contract that turns a dom4j XML element into a TypedPlaceable.
 */
package org.brarimex.foundation3.placeables;

import org.dom4j.Element;

public interface PlaceableCreator
{
    TypedPlaceable createPlaceable( Element element );
}
