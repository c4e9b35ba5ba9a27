/*
 * Shows one loading dialog at a time, built from f3_layout_loading with an optional message. Any
 * caller can close it through the static dismiss.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;

public class LoadingDialog {

    /**
     * Holds only the most recent dialog. Each show() dismisses and replaces it, so dismiss() reaches
     * only that one.
     */
    private static Dialog dialog;

    public static void show(Context context, CharSequence message,boolean isCancelable) {
        dismiss();
        dialog = new Dialog(context, R.style.f3_dialog_loading);
        dialog.setTitle("");
        dialog.setContentView(R.layout.f3_layout_loading);
        // A null or empty message hides the message view entirely instead of leaving a blank line.
        if (message == null || message.length() == 0)
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(isCancelable);
        // context must be an Activity, or the cast throws. If the activity is finishing, the
        // dialog is still built and kept, so dismiss still clears it, but it is never shown.
        if (!((Activity)context).isFinishing()){
            dialog.show();
        }
    }


    public static void dismiss(){
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

}
