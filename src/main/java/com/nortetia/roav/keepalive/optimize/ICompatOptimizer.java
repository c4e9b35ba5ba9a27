package com.nortetia.roav.keepalive.optimize;

import android.content.Context;

/**
 * One vendor setting that keeps the app alive: opens it, and names the guide page about it.
 */
public interface ICompatOptimizer {

    void optimize(Context context);

    String webPath();
}
