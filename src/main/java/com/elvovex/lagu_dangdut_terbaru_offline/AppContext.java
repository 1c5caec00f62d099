/*
 * Gets the running Application by calling ActivityThread.currentApplication through reflection, so
 * code that has no Context can still reach app files; a reflection failure becomes an
 * IllegalStateException.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;

/**
 * The application context for helpers that are called without one (NetworkUtils, AudioCacheMap).
 */
final class AppContext {
    private AppContext() {
    }

    static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
