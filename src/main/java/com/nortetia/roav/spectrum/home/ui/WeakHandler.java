/*
 * Handler that passes each message to a Callback held only through a weak reference, so queued
 * messages do not keep that callback reachable. Once it has been collected, messages are dropped
 * silently.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 防止Handler 内存泄漏
 */
public class WeakHandler extends Handler{

    private WeakReference<Callback> activityWeakReference;

    public WeakHandler(Callback callback) {
        super();
        activityWeakReference = new WeakReference<Callback>(callback);
    }

    public WeakHandler(Looper looper, Callback callback) {
        super(looper);
        activityWeakReference = new WeakReference<Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // The reference is read once into a local, so the callback cannot be cleared between the
        // null check and the call.
        Callback activity = activityWeakReference.get();
        if (activity != null) {
            activity.handleMessage(msg);
        }
    }
}
