package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/*RecyclerView that removes its adapter, and recycles the existing views, whenever it is detached
from the window.*/
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing true also removes and recycles the views already shown, and the null adapter
        // stops this view from keeping the old adapter after it is detached.
        swapAdapter(null, true);
    }
}
