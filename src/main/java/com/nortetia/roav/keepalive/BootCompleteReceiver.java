/*
 * Reads the shared keep-alive flag when a broadcast arrives (the class comment calls it a boot
 * monitor) and, unless the flag is off, starts KeepAliveService with the keep action.
 */
package com.nortetia.roav.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.nortetia.roav.utils.storage.SPHelper;

/**
 * boot monitor
 */

public class BootCompleteReceiver extends BroadcastReceiver {
    public final String TAG = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("RoavBootReceiver", "onReceive");
        // The flag defaults to true, so a device that has never stored it still starts the
        // service. KeepAliveManager's start and cancel methods write this flag.
        boolean isKeepAlive = SPHelper.get(context, KeepAliveConstant.SP_FILE_MULTI, Context.MODE_MULTI_PROCESS).getBoolean(KeepAliveConstant.IS_KEEP_ALIVE, true);
        if (isKeepAlive) {
            Intent intentService = new Intent(context, KeepAliveService.class);
            intentService.putExtra(KeepAliveService.START_ACTION, KeepAliveService.KEEP_ACTON);
            // From API 26 a background start needs startForegroundService. KeepAliveService then
            // calls startForeground in onCreate and onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android8.0使用startForegroundService启动后台服务
                context.startForegroundService(intentService);
            } else {
                context.startService(intentService);
            }

        }
    }
}
