/*
 * Reads two grid settings from the app's resources on every call, so a value defined per screen
 * size or orientation follows the current configuration.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;

/**
 * The grid settings that {@link ColumnGridLayoutManager} reads, kept as plain resources.
 */
public final class GridUtils {

    private GridUtils() {
    }

    /** Whether the grid fits its number of columns to the width it has. */
    public static boolean isAutoFitEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.grid_auto_fit);
    }

    /** The width, in pixels, that the initial span count of columns share. */
    public static int getBreakpointWidth(Context context) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        return context.getResources().getDimensionPixelSize(R.dimen.grid_breakpoint_width);
    }
}
