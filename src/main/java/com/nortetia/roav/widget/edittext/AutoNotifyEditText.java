/*
 * Icon taps are found in two stages: on ACTION_DOWN, onTouchEvent checks precondition() and the
 * touch point against the icon's area and stores the result in isClickInIcon. Later, performClick
 * (run by the view on a normal click, or by onFocusChanged when the tap also gave focus) fires
 * notifyEvent and the icon listener. The selection is saved before the base class handles the
 * touch, so subclasses can put the cursor back. The icon is drawn as the right compound drawable;
 * subclasses decide when it is shown.
 */
package com.nortetia.roav.widget.edittext;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * <p>Title: AutoNotifyEditText</p>
 * <p>Description: Provide an abstract template for extensions, in which the icon display control part is implemented，
 * The click event of the icon area is handed over to the subclass for handling.</p>
 *
 * 负责实现图标显示控制部分，对图标区域的点击事件交由子类进行处理
 */

public abstract class AutoNotifyEditText extends EditText {

    /**
     * Widens the icon's hit area by this many pixels on every side.
     */
    private int mExpandAreaPadding = CLICK_PADDING;

    private static final int CLICK_PADDING = 20;

    private OnClickListener mIconClickListener;

    private Drawable mIconDrawable;

    private Rect mIconRect;

    private Paint mDebugPaint;

    private boolean isClickInIcon;

    private int mPreSelectionEnd;

    private int mPreSelectionStart;


    public AutoNotifyEditText(Context context) {
        super(context);
    }

    public AutoNotifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoNotifyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        if (isClickInIcon) {
            notifyEvent();
            if (mIconClickListener != null) {
                mIconClickListener.onClick(this);
            }
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Saved before super.onTouchEvent moves the cursor to the touch point.
        mPreSelectionEnd = getSelectionEnd();
        mPreSelectionStart = getSelectionStart();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Scroll offsets are added so the point is in the same content coordinates that
                // updateRect uses.
                isClickInIcon = precondition() && clickInIcon((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY());
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // A tap that gives the field focus may not reach performClick through the normal path, so
        // it is run here if that tap hit the icon.
        if (focused && isClickInIcon) {
            performClick();//只有点击在图标区域才能触发控制焦点转移的行为
        } else if (!focused) {
            // Losing focus drops a pending icon hit, so it cannot fire later.
            isClickInIcon = false;
        }
    }

    protected abstract void notifyEvent();//定义图标点击事件

    protected abstract boolean precondition();//图标区域响应的触发条件

    private boolean clickInIcon(int x, int y) {
        if (mIconDrawable == null) {
            return false;
        }
        updateRect();
        return mIconRect.contains(x, y);
    }

    /**
     * Hit area lines up with the right compound drawable, centered vertically in the space between
     * the compound paddings. Example: height 100, compound paddings 10 top and bottom, width 300,
     * right padding 10, 40x40 icon, no scroll: vspace 80, left 250, top 30, so with padding 20 the
     * rect is 230,10 to 310,90.
     */
    private void updateRect() {
        if (mIconRect == null) mIconRect = new Rect();
        int vspace = getBottom() - getTop() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        Rect childRect = new Rect();
        mIconDrawable.copyBounds(childRect);
        int left = getScrollX() + getRight() - getLeft() - getPaddingRight() - childRect.width();
        int top = getScrollY() + getCompoundPaddingTop() + (vspace - childRect.height()) / 2;
        mIconRect.left = left - mExpandAreaPadding;
        mIconRect.right = mIconDrawable.getIntrinsicWidth() + left + mExpandAreaPadding;
        mIconRect.top = top - mExpandAreaPadding;
        mIconRect.bottom = mIconDrawable.getIntrinsicHeight() + top + mExpandAreaPadding;
    }

    public void setIcon(int resId) {
        setIcon(getResources().getDrawable(resId));
    }

    public void setIcon(Drawable icon) {
        mIconDrawable = icon;
        // Bounds are set here because updateRect reads the size from these bounds.
        mIconDrawable.setBounds(0, 0, mIconDrawable.getIntrinsicWidth(), mIconDrawable.getIntrinsicHeight());
    }

    public Drawable getIcon() {
        return mIconDrawable;
    }

    public void showIcon() {
        Drawable[] icons = getCompoundDrawables();
        // Index 2 is the right slot of the left, top, right, bottom array; the other three
        // drawables are put back unchanged.
        icons[2] = mIconDrawable;
        setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1], icons[2], icons[3]);
    }

    public void hideIcon() {
        Drawable[] icons = getCompoundDrawables();
        icons[2] = null;
        setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1], icons[2], icons[3]);
    }

    public void setIconClickListener(OnClickListener clickListener) {
        mIconClickListener = clickListener;
    }


    protected boolean clickInIcon() {
        return isClickInIcon;
    }

    protected int getPreSelectionEnd() {
        return mPreSelectionEnd;
    }

    protected int getPreSelectionStart() {
        return mPreSelectionStart;
    }

    public void setExpandAreaPadding(int padding) {
        this.mExpandAreaPadding = padding;
    }

}
