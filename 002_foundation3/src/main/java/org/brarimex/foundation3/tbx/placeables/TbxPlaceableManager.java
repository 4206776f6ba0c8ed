/*
 * Registry of placeable type handlers, which getPlaceableTypeHandler queries in the order they
 * were added.
 */
package org.brarimex.foundation3.tbx.placeables;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.PlaceableManager;
import org.brarimex.foundation3.placeables.PlaceableTypeHandler;

public class TbxPlaceableManager implements PlaceableManager {

    private List<PlaceableTypeHandler> _types;

    public TbxPlaceableManager() {
        super();
        _types = new ArrayList<>();
    }

    @Override
    public void addPlaceableTypeHandler(PlaceableTypeHandler placeableTypeHandler) {
        List<PlaceableTypeHandler> handlers = getHandlers();
        // Duplicates by equals are skipped, so each handler is consulted at most once per lookup.
        if (!handlers.contains(placeableTypeHandler)) {
            handlers.add(placeableTypeHandler);
        }
    }

    @Override
    public PlaceableTypeHandler getPlaceableTypeHandler(String type) {
        // The first registered handler that accepts the type wins. If none does, a new
        // TbxUniversalPlaceableTypeHandler is built for the type on each call, so this method
        // never returns null.
        for (PlaceableTypeHandler handler : getHandlers()) {
            if (handler.canHandleType(type)) {
                return handler;
            }
        }
        return new TbxUniversalPlaceableTypeHandler(type);
    }

    private List<PlaceableTypeHandler> getHandlers() {
        return _types;
    }
}
