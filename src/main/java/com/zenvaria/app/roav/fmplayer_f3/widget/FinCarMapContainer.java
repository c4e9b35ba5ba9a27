/*
 * Gates touch dispatch on the raw screen Y, using screenHeight and noHandlerY set from outside. On
 * each accepted event it hides a find-car view held statically by FindCarFragment.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvaria.app.roav.fmplayer_f3.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;

//屏幕底部noHandlerY高度内的触摸事件不分发，其余触摸先隐藏寻车视图再分发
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
        // screenHeight starts at 0, so until setScreenHeight is called the limit is below zero.
        // Every touch then returns false here and reaches neither this layout nor its children.
        if (ev.getRawY() >= (screenHeight - noHandlerY)) {
            return false;
        } else {
            if (FindCarFragment.normalFindView != null) {
                FindCarFragment.normalFindView.hide();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScreenHeight(int height) {
        this.screenHeight = height;
    }
}
