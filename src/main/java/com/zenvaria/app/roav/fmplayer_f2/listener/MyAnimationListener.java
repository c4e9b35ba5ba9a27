package com.zenvaria.app.roav.fmplayer_f2.listener;

import android.animation.Animator;

/**
 * Animator listener with empty bodies; callers override only the callbacks they need.
 */
public class MyAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
