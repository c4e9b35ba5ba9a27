/*
 * Shows a MaterialDialog telling the user that a function may not work properly and why, with a
 * got-it button that dismisses it.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.spectrum.R;

public class OpenAppNotifyDialog {
    /**
     * The private constructor blocks instances, so the static show is the only entry point.
     */
    private OpenAppNotifyDialog() {

    }

    public static void show(Activity context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.funciont_not_work_properly))
                .content(context.getString(R.string.fuction_not_work_reason))
                .negativeText(context.getString(R.string.got_it))
                .onNegative((dialog, which) -> dialog.dismiss());
        // The setting button is added only when KeepAliveManager reports that optimisation is
        // supported.
        if (KeepAliveManager.getInstance().isSupportOptimize()) {
            builder.positiveText(context.getString(R.string.setting))
                    .onPositive((d, w) -> {
                    });
        }
        builder.show();
    }
}
