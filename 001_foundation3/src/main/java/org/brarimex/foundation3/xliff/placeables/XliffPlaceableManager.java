/*
 * Keeps an ordered list of type handlers behind a fair semaphore with one permit, so registration
 * and lookup never run at the same time. Lookup returns the first registered handler whose
 * canHandleType accepts the type, so registration order settles overlaps; when none accepts, a new
 * XliffUniversalPlaceableTypeHandler for that type is made on each call and is not stored.
 */
package org.brarimex.foundation3.xliff.placeables;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.brarimex.foundation3.placeables.PlaceableManager;
import org.brarimex.foundation3.placeables.PlaceableTypeHandler;

public class XliffPlaceableManager implements PlaceableManager {

    private List<PlaceableTypeHandler> _types = new ArrayList<PlaceableTypeHandler>();
    private Semaphore _semaphore = new Semaphore(1, true);

    @Override
    public void addPlaceableTypeHandler(PlaceableTypeHandler placeableTypeHandler) {
        Semaphore semaphore = getSemaphore();
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            // If interrupted while waiting, no permit was taken, so none is released; the
            // interruption is rethrown unchecked.
            throw new RuntimeException(e);
        }
        List<PlaceableTypeHandler> handlers = getHandlers();
        // contains uses equals, so a handler already present is not added twice.
        if (!handlers.contains(placeableTypeHandler)) {
            handlers.add(placeableTypeHandler);
        }
        semaphore.release();
    }

    private List<PlaceableTypeHandler> getHandlers() {
        return _types;
    }

    @Override
    public PlaceableTypeHandler getPlaceableTypeHandler(String type) {
        Semaphore semaphore = getSemaphore();
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        PlaceableTypeHandler handlerToUse = null;
        for (PlaceableTypeHandler placeableHandler : getHandlers()) {
            if (placeableHandler.canHandleType(type)) {
                handlerToUse = placeableHandler;
                break;
            }
        }
        if (handlerToUse == null) {
            // Assign by default a Universal Placeable Type Handler
            handlerToUse = new XliffUniversalPlaceableTypeHandler(type);
        }
        semaphore.release();
        return handlerToUse;
    }

    private synchronized Semaphore getSemaphore() {
        return _semaphore;
    }
}
