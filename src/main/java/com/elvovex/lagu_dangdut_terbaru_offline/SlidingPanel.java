/*
 * A LinearLayout that reads a duration value from its XML attributes, falling back to 300, and
 * loads the fade animation in its constructor. An animation listener sets the panel to GONE once
 * an animation it is attached to ends. The nested SavedState carries a visibility int in a Parcel,
 * written after the base view state.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    private int duration = 300;
    private boolean animating = false;
    private Animation fadeAnimation = null;
    // Hides the panel once its animation has finished.
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override // android.view.animation.Animation.AnimationListener
        public final void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE, so after the fade the panel also stops taking layout space.
            SlidingPanel.this.setVisibility(View.GONE);
        }

        @Override // android.view.animation.Animation.AnimationListener
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override // android.view.animation.Animation.AnimationListener
        public final void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Runs when the view is inflated from XML, so the styleable attributes come from the layout
     * tag that declares this panel.
     */
    public SlidingPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingPanel, 0, 0);
        // Falls back to 300 when the layout leaves the duration unset.
        this.duration = obtainStyledAttributes.getInt(R.styleable.SlidingPanel_duration, 300);
        // The TypedArray is recycled only after the value has been read; reading from it after
        // recycle is not allowed.
        obtainStyledAttributes.recycle();
        this.fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    /**
     * Stores one visibility int alongside the state the base View class saves.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override // android.os.Parcelable.Creator
            public final SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public final SavedState[] newArray(int i) {
                return new SavedState[i];
            }
        };
        int visibility;

        private SavedState(Parcel parcel) {
            super(parcel);
            // Reads the int after the base state, the same order writeToParcel writes it; changing
            // one order without the other would read the wrong bytes.
            this.visibility = parcel.readInt();
        }

        @Override // android.view.View.BaseSavedState, android.os.Parcelable
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeInt(this.visibility);
        }
    }
}
