/*
 * Lazily creates one DocumentObjectBinder shared by all callers, using double-checked locking so
 * that only the first get() call constructs it.
 */
package org.brarimex.foundation3.solr.util;

import org.apache.solr.client.solrj.beans.DocumentObjectBinder;

public class BinderHolder {

    /**
     * volatile makes a binder assigned inside the lock visible to threads that read the field
     * without locking.
     */
    private static volatile DocumentObjectBinder _binder;

    public static DocumentObjectBinder get() {
        if (_binder == null) {
            synchronized (BinderHolder.class) {
                if (_binder == null) {
                    _binder = new DocumentObjectBinder();
                }
            }
        }
        return _binder;
    }
}
