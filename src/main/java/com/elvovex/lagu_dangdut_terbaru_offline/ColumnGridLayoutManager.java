package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Base class for the {@link RecyclerView.LayoutManager} providing an
 * "auto-fit columns" feature.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int spanCount;

    /** The span count given to the constructor, from which each recalculation starts. */
    private final int initialSpanCount;

    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        initialSpanCount = spanCount;
    }

    /**
     * Calculates the span count (number of columns in the grid layout) whose cell width comes
     * closest to the target cell width, searching from the given span count upwards.
     * @param spanCount the initial span count for the {@link GridLayoutManager} - Must not be 0
     *                  or negative
     * @return the calculated span count to best fit the images into columns
     */
    protected final int calculateSpanCount(int spanCount) {
        RecyclerView rv = recyclerViewRef.get();
        if(rv == null)
            return spanCount;

        // If the width of the recycle view is currently 0, the method will re-calculate as soon
        //  as it is known
        if(rv.getWidth() == 0) {
            // The width is 0 before the first layout. The listener removes itself after one call,
            // but each call made while the width is 0 adds another one.
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(rv));

            return spanCount;
        }

        Context context = rv.getContext();
        if(GridUtils.isAutoFitEnabled(context)) {   // Go and compute the span count to best fit the image thumbnails
            int lastDiffAbs = Integer.MAX_VALUE;
            int minDiffAbs = Integer.MAX_VALUE;
            int bestSpanCount = spanCount;
            int rvWidth = rv.getWidth();
            // spanCount must be positive, since 0 throws ArithmeticException here.
            int targetCellWidth = GridUtils.getBreakpointWidth(context) / spanCount;

            // Tries spanCount up to spanCount + 8, so the result is never below the input.
            // Example: width 1080, target 200, start 2. Cell widths 540, 360, 270, 216 and 180
            // give differences 340, 160, 70, 16 and 20. The rise at 6 stops the search, and 5 is
            // returned.
            int spanCountEvaluationWindow = 9;
            for (int i = 0; i < spanCountEvaluationWindow; i++) {
                int candidateSpanCount = spanCount + i;
                // Integer division, so cell widths are truncated.
                int leftOver = (rvWidth / candidateSpanCount - targetCellWidth);
                int diffAbs = Math.abs(leftOver);

                if (diffAbs < minDiffAbs) {
                    minDiffAbs = diffAbs;
                    bestSpanCount = candidateSpanCount;
                } else if (diffAbs > lastDiffAbs)
                    // Completed max search around target value
                    break;

                lastDiffAbs = diffAbs;
            }

            return bestSpanCount;
        }
        else
            return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        // Held weakly so the manager does not keep the view alive. It is cleared on detach, after
        // which calculateSpanCount returns its input.
        recyclerViewRef = new WeakReference<>(recyclerView);

        // The calculation depends on the recycler view, now that it is known
        int newSpanCount = calculateSpanCount(initialSpanCount);
        setSpanCount(newSpanCount); // Keep the calculated span count safe
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Stored as the current count; recalculations start from initialSpanCount.
        this.spanCount = spanCount;
    }

    protected final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        @SuppressWarnings("deprecation")
        public GridLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            final RecyclerView recyclerView = this.recyclerView;
            final int currentSdkVersion = Build.VERSION.SDK_INT;
            // removeOnGlobalLayoutListener exists only from JELLY_BEAN (API 16).
            if (currentSdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                // Unregister the observer using the deprecated method
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                // The "new" way to unregister the observer!
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int newSpanCount = calculateSpanCount(initialSpanCount);
            layoutManager.setSpanCount(newSpanCount);
        }
    }
}
