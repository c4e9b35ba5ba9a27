/*
 * Drops touches within noHandlerY pixels of screenHeight, measured in raw screen coordinates. For
 * any other touch it hides FindCarFragment's shared view before normal dispatch.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvaria.app.roav.fmplayer_f2.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;

public class FinCarMapContainer extends FrameLayout {
    private static final String TAGS = FinCarMapContainer.class.getSimpleName();
    int screenHeight = 0;
    int noHandlerY = GraphUtils.dip2px(getContext(), 132);

    public FinCarMapContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoHandlerY(int noHandlerY) {
        this.noHandlerY = noHandlerY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 底部区域的触摸不交给地图处理
        if (ev.getRawY() >= screenHeight - noHandlerY) {
            // Returning false reports the event as unhandled, so no child sees it. screenHeight
            // starts at 0, so until setScreenHeight is called the limit is negative and every
            // touch lands here; with 1920 and 400, any rawY of 1520 or more does.
            return false;
        }
        if (FindCarFragment.normalFindView != null) {
            FindCarFragment.normalFindView.hide();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
