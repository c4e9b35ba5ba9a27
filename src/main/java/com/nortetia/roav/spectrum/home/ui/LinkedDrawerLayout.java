/*
 * A DrawerLayout that listens to its own drawer and, on each slide step, moves the content along
 * with it while keeping the content's width.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

public class LinkedDrawerLayout extends DrawerLayout implements DrawerLayout.DrawerListener {

    public LinkedDrawerLayout(Context context) {
        this(context, null);
    }

    public LinkedDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addDrawerListener(this);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Child 0 is taken as the content and child 1 as the drawer, and the content's left edge
        // is placed at the drawer's right edge. For example, with a 300-pixel drawer half open,
        // the drawer's right edge is 150, so the content spans from 150 to 150 plus its width.
        View parent = getChildAt(0);
        View child = getChildAt(1);
        int childRight = child.getRight();
        parent.layout(
                childRight,
                parent.getTop(),
                childRight + parent.getWidth(),
                parent.getBottom());
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
