/*
 * States of a request in three groups, loading, expanding and saving, each with an in-progress
 * value and its outcomes. UNKNOWN stands apart from the groups.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * The state of a playlist manager's last request, kept in its shared preferences by name.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
