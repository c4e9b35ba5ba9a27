/*
 * Keeps one checked id across RadioButtons found at any depth below this layout. onFinishInflate
 * walks the tree once and attaches childListener to each button. When a user checks a button,
 * childListener calls setCheckedId, which records the id, unchecks every other button while
 * mProtectFromCheckedChange is set, and then notifies the listener. check() sets the button itself
 * under the same flag so that childListener ignores it, then runs the same setCheckedId path.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in nested layouts (rows of buttons): checking one button
 * unchecks all others. An intercept listener may keep the buttons from being touched.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    public interface InterceptListener {
        /**
         * @return true to keep the touch from the buttons
         */
        boolean onIntercept(MotionEvent event);
    }

    /**
     * -1 means no button is checked; check(-1) and clearCheck() both return the group to it.
     */
    private int mCheckedId = -1;
    /**
     * Set while the group changes buttons itself, so childListener ignores the checked events
     * those changes raise.
     */
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private InterceptListener mInterceptListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking events are ignored, so the group learns of a change only from the button
            // that became checked.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Buttons added to the tree after inflation are not bound by this walk.
        bindButtons(this);
    }

    private void bindButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                button.setOnCheckedChangeListener(childListener);
                // The first checked button in tree order wins. Its setCheckedId unchecks every
                // other button, including ones the walk has not reached yet, so those read as
                // unchecked here.
                if (button.isChecked()) {
                    setCheckedId(button.getId());
                }
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setInterceptListener(InterceptListener listener) {
        mInterceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from the children, so the buttons get no touches
        // for it; false leaves LinearLayout's normal choice.
        if (mInterceptListener != null && mInterceptListener.onIntercept(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void check(int id) {
        // Rechecking the current id returns with no listener call. check(-1) always goes on, so
        // clearCheck notifies even when nothing was checked.
        if (id != -1 && id == mCheckedId) {
            return;
        }
        if (id != -1) {
            // An id with no view here still becomes mCheckedId and is reported, though no button
            // shows it.
            RadioButton button = findViewById(id);
            if (button != null) {
                // The flag stops childListener from running setCheckedId a second time for this
                // same change.
                mProtectFromCheckedChange = true;
                button.setChecked(true);
                mProtectFromCheckedChange = false;
            }
        }
        setCheckedId(id);
    }

    public void clearCheck() {
        check(-1);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        mProtectFromCheckedChange = true;
        // With -1 from clearCheck, every button whose id is set gets unchecked.
        uncheckOthers(this, id);
        mProtectFromCheckedChange = false;
        // The listener runs only after the other buttons are unchecked, so the group is consistent
        // when it reads it.
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                // The matching button is left as it is; this walk never checks it.
                if (child.getId() != id) {
                    ((RadioButton) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
