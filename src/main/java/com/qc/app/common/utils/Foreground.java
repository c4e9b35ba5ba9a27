/*
 * Counts started activities through the Application lifecycle callbacks to tell whether the app is
 * in the foreground. Listeners are notified on the change from 0 to 1 and from 1 to 0. init keeps
 * one instance per Application in a static field and registers it once. addListener returns a
 * Binding whose unbind removes that listener. Only onActivityStarted and onActivityStopped change
 * state.
 */
package com.qc.app.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App 前后台状态：第一个 Activity 启动时进入前台，最后一个停止时进入后台，并按注册顺序通知监听者。
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public interface Binding {
        void unbind();
    }

    private static Foreground instance;

    /**
     * Copy-on-write lets listeners add or unbind during a notification loop without a
     * ConcurrentModificationException; the loop sees the list as it was when the loop began.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Package-visible so that init and FindCarForeground can compare against it.
     */
    Application application;

    /**
     * Number of activities between onStart and onStop; package-visible so that FindCarForeground
     * can seed its own count from it.
     */
    int startedCount = 0;

    /**
     * 注册到 Application；同一个 Application 只注册一次。
     */
    public static Foreground init(Application application) {
        // A different Application gets a new instance; the old one stays registered with its
        // former Application.
        if (instance == null || instance.application != application) {
            instance = register(new Foreground(), application);
        }
        return instance;
    }

    public static Foreground get(Application application) {
        return init(application);
    }

    static <F extends Foreground> F register(F foreground, Application application) {
        foreground.application = application;
        application.registerActivityLifecycleCallbacks(foreground);
        return foreground;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * Adding the same listener twice gives two entries and two calls per change; each unbind
     * removes one entry.
     */
    public Binding addListener(final Listener listener) {
        listeners.add(listener);
        return new Binding() {
            @Override
            public void unbind() {
                listeners.remove(listener);
            }
        };
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment means the test sees the old value, so listeners fire only on the change
        // from 0 to 1. Moving from activity A to B starts B before A stops, so the count stays
        // above 0 and nothing fires.
        if (startedCount++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below 0 when a stop arrives for an activity that
        // started before registration.
        if (startedCount > 0 && --startedCount == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
