/*
 * Map wrapper that refuses touches in a bottom band of the screen, leaving them to views outside
 * the map. Any touch it does handle first hides the panel held in FindCarFragment. The panel
 * resizes the band through setNoHandlerY as it slides.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;

public class FinCarMapContainer extends FrameLayout {
    public FinCarMapContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoHandlerY(int noHandlerY) {
        this.noHandlerY = noHandlerY;
    }

    int noHandlerY;
    int screenHeight = 0;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean mHasHandled;
        // Example: screenHeight 1920 px and band 396 px means rawY from 1524 down is refused;
        // until setScreenHeight runs, the threshold is negative and every touch is refused.
        if (event.getRawY()>= screenHeight -noHandlerY){
           return false;
        }
        // Each accepted touch, including every move event, asks the shared panel to collapse.
        if(FindCarFragment.normalFindView != null) {
            FindCarFragment.normalFindView.hide();
        }
        mHasHandled = super.dispatchTouchEvent(event);
        return mHasHandled;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
    private static final String TAGS = FinCarMapContainer.class.getSimpleName();

    {
        // Default band height of 132 dp, applied after the FrameLayout constructor so getContext()
        // is available.
        noHandlerY = GraphUtils.dip2px(getContext(),132);
    }


}
