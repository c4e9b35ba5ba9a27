/*
 * Relays a home-key press from a system broadcast onto the default EventBus, where subscribers to
 * HomeKeyEvent receive it. The receiver is only called once it is registered for
 * ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.zenvaria.app.roav.fmplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaria.app.roav.fmplayer.bean.HomeKeyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns the system's ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" into a HomeKeyEvent.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks must pass, so this action with any other reason, or with none, posts
        // nothing. Calling equals on the constants tolerates a null action or extra.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            EventBus.getDefault().post(new HomeKeyEvent());
        }
    }
}
