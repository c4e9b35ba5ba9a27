package com.qc.app.library.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseAppCompatActivityTest {

    public static class Screen extends BaseAppCompatActivity {
        String extra;
        EventCenter event;
        Thread eventThread;

        @Override protected void getBundleExtras(Bundle extras) { extra = extras.getString("k"); }
        @Override protected int getContentViewLayoutID() { return 0; }
        @Override protected void initViewsAndEvents() { }
        @Override protected boolean isBindEventBusHere() { return true; }
        @Override protected void onEventComming(EventCenter eventCenter) { event = eventCenter; eventThread = Thread.currentThread(); }
        @Override protected boolean isApplyStatusBarTranslucency() { return false; }
        @Override protected boolean toggleOverridePendingTransition() { return true; }
        @Override protected TransitionMode getOverridePendingTransitionMode() { return TransitionMode.FADE; }
        @Override protected View getLoadingTargetView() { return null; }
        @Override protected void onNetworkConnected(NetUtils.NetType type) { }
        @Override protected void onNetworkDisConnected() { }
    }

    @Test
    public void passesExtrasDeliversEventsOnMainAndGoesOn() throws Exception {
        Intent intent = new Intent().putExtra("k", "v");
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class, intent).setup();
        Screen screen = controller.get();
        assertEquals("v", screen.extra);

        Thread poster = new Thread(() -> EventBus.getDefault().post(new EventCenter<>(21, "data")));
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, screen.event.getEventCode());
        assertEquals("data", screen.event.getData());
        assertEquals(Looper.getMainLooper().getThread(), screen.eventThread);

        Bundle bundle = new Bundle();
        bundle.putString("k", "next");
        screen.readyGoThenKill(Activity.class, bundle);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("next", next.getStringExtra("k"));
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertTrue(!EventBus.getDefault().isRegistered(screen));
    }
}
