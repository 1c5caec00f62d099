/*
 * A Binder holding a direct reference to the service object, so a client in the same process can
 * call the service through getService().
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.os.Binder;

/**
 * The binder a local service returns, handing its clients the service itself.
 */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
