/*
 * Checks that ColumnGridLayoutManager keeps its given span count until the RecyclerView has a
 * width. Once it has one, the manager recomputes the count from that width on a global layout and
 * again on reattachment. The activity hosts the list in a 1080 by 1920 FrameLayout.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    @Test
    public void fitsItsColumnsToTheWidthOnceTheWidthIsKnown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        view.setLayoutManager(manager);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        activity.setContentView(root);
        // Attached before its first layout: the width is 0 and the span stays.
        assertEquals(2, manager.getSpanCount());

        // Measuring, laying out and dispatching the global layout callback by hand gives the list
        // its 1080 width and lets the manager react to it.
        root.measure(1080, 1920);
        root.layout(0, 0, 1080, 1920);
        root.getViewTreeObserver().dispatchOnGlobalLayout();

        // Breakpoint 400 shared by 2 columns: cells of about 200 across 1080 give 5 columns.
        assertEquals(5, manager.getSpanCount());

        // Attached again with its width known, it works the columns out anew and keeps 5.
        root.removeView(view);
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        assertEquals(5, manager.getSpanCount());
    }
}
