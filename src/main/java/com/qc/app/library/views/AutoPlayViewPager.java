/*
 * Adds bounds-checked paging by one step and a switch that turns gesture paging on or off.
 */
package com.qc.app.library.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 设备选择用的 ViewPager：previous/next 切换到相邻页，setScanScroll 控制能否用手势滑动。
 */
public class AutoPlayViewPager extends ViewPager {

    private boolean scanScroll = true;

    public AutoPlayViewPager(Context context) {
        super(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    /**
     * Both moves smooth-scroll and are bounds-checked; for example, with 3 pages, next at item 2
     * and previous at item 0 do nothing.
     */
    public void previous() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }

    public void next() {
        // Without an adapter, next does nothing.
        if (getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scanScroll false, both handlers return false before reaching super, so swipes are
        // neither intercepted nor consumed and go to the child views.
        return scanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scanScroll && super.onInterceptTouchEvent(ev);
    }
}
