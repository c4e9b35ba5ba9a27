/*
 * Edit field that shows a clear icon only while it has focus and holds more than mThresholdLength
 * characters, and empties itself when that icon is tapped. Text and focus changes keep the icon's
 * visibility in step with precondition(), so a touch counts as an icon tap only while the icon is
 * shown.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class AutoClearEditText extends AutoNotifyEditText {

    /**
     * Defaults to 0, so any non-empty focused field shows the icon.
     */
    private int mThresholdLength;

    public AutoClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoClearEditText(Context context) {
        super(context);
    }

    public void setThresholdLength(int thresholdLength) {
        mThresholdLength = thresholdLength;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (text.length() > mThresholdLength && isFocused()) {
            showIcon();
        }else {
            hideIcon();
        }

    }

    @Override
    protected boolean precondition() {
        return getText().length() > mThresholdLength && isFocused();
    }

    @Override
    protected void notifyEvent() {//执行清除操作
        // Clearing the text also runs onTextChanged, which hides the icon again.
        setText(null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused && getText().length() > mThresholdLength) {
            showIcon();
        }else {
            hideIcon();
        }
        // Called after the icon update because the base class may run performClick here, and that
        // can clear the text.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
