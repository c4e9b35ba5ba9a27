/*
 * A progress dialog that shows an optional message in its own layout.
 */
package com.qc.app.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.qc.app.common.R;

public class ProcessingDialog extends BaseStyleDialog {
    private String mMessage;

    public ProcessingDialog(@NonNull Context context , boolean isCancelable) {
        super(context);
        this.isCancelable=isCancelable;
    }

    private boolean isCancelable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_processing);
        setCancelable(true);
        // Back-press cancelling is always on; the constructor flag only decides whether a touch
        // outside closes the dialog.
        setCanceledOnTouchOutside(isCancelable);
        // The message is applied only when the view is created, so setMessage must come before the
        // first show.
        if(mMessage!=null){
            ((TextView)findViewById(R.id.process_dialog_message)).setText(mMessage);
        }
    }

    public void setMessage(String msg) {
        this.mMessage=msg;
    }
}
