/*
 * Handler that forwards each message to a Callback held only weakly, so queued messages do not
 * keep the callback, such as an activity, reachable. Once the callback has been collected,
 * incoming messages are dropped.
 */
package com.nortetia.roav.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler{
    private WeakReference<Callback> handlerRef;

    public WeakHandler(Callback callback) {
        // The no-argument constructor binds to the Looper of the thread that creates the handler.
        super();
        handlerRef = new WeakReference<>(callback);
    }

    public WeakHandler(Looper looper, Callback callback) {
        super(looper);
        handlerRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback cb = handlerRef.get();
        if(cb != null) {
            cb.handleMessage(msg);
        }
    }
}
