package com.qc.app.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForegroundTest {

    private final List<String> calls = new ArrayList<>();

    private Foreground.Listener listener(final String name) {
        return new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                calls.add(name + " foreground");
            }

            @Override
            public void onBecameBackground() {
                calls.add(name + " background");
            }
        };
    }

    @Test
    public void notifiesOnFirstStartAndLastStopInAddOrder() {
        Foreground foreground = Foreground.get(RuntimeEnvironment.getApplication());
        foreground.addListener(listener("a"));
        Foreground.Binding b = foreground.addListener(listener("b"));
        assertFalse(foreground.isForeground());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        assertTrue(foreground.isForeground());
        assertEquals(2, calls.size());

        second.stop();
        assertFalse(foreground.isForeground());

        b.unbind();
        first.start();
        assertEquals(5, calls.size());
        assertEquals("[a foreground, b foreground, a background, b background, a foreground]", calls.toString());
    }
}
