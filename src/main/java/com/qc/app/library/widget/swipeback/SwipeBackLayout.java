/*
 * A FrameLayout with only the two standard view constructors, adding no behaviour of its own
 * beyond its type.
 */
package com.qc.app.library.widget.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 承载可滑动返回的页面内容的布局（SwipeBackActivityBase 的返回类型）。
 */
public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
