/*
 * Shows a modal "connection failed" dialog with a try-again choice and a cancel choice. The
 * constructor inflates the layout and wires both choices. Each choice calls its optional listener
 * and then dismisses the dialog. Listeners are read only at click time, so the setters may be
 * called any time before the user taps. Because back presses and outside touches are disabled, a
 * tap on one of the two choices is the only way the user can close it.
 */
package com.zenvaria.app.roav.bt.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.bt.R;

/**
 * package： com.zenvaria.app.roav.bt.utils
 */
public class ConnectFailedDialog extends Dialog {

    private onTryAgainClickListener againClickListener;
    private onCancelClickListener cancelClickListener;

    public ConnectFailedDialog(@NonNull Context context) {
        // A theme id of 0 makes Dialog use its default dialog theme.
        this(context, 0);
    }

    public ConnectFailedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // With both flags off, neither a back press nor an outside tap closes the dialog, so it is
        // always closed by a listener path that calls dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout's own root parameters are dropped, so the full-width,
        // wrap-height parameters passed to addContentView below decide the size.
        View layout = inflater.inflate(R.layout.bt_layout_connect_failed, null);

        TextView tryAgainTv = (TextView) layout.findViewById(R.id.try_again_tv);
        TextView cancelTv = (TextView) layout.findViewById(R.id.cancel_tv);

        tryAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still closes.
                if (againClickListener != null) {
                    againClickListener.onTryAgainClick();
                }
                dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onCancelClick();
                }
                dismiss();
            }
        });

        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnCancelClickListener(onCancelClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setOnTryAgainClickListener(onTryAgainClickListener listener) {
        this.againClickListener = listener;
    }

    public interface onTryAgainClickListener {
        void onTryAgainClick();
    }

    public interface onCancelClickListener {
        void onCancelClick();
    }
}
