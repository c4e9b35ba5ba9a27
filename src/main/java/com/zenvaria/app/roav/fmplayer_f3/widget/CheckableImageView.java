/*
 * Keeps a checked flag and folds it into the view's drawable state, so a state-list source
 * switches images whenever setChecked or toggle changes the flag. Checkable lets list and other
 * framework code read and flip that flag like any checkable widget.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that is checked or not: its drawable state carries state_checked, so a selector
 * source shows the two states (the settings switches).
 */
@SuppressLint("AppCompatCustomView")
public class CheckableImageView extends ImageView implements Checkable {

    /**
     * The one extra state added while checked; onCreateDrawableState reserves a slot for it.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes the drawable state, so setting the same value again does no
        // work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks the superclass for one spare slot so mergeDrawableStates has a free entry to put
        // state_checked into.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
