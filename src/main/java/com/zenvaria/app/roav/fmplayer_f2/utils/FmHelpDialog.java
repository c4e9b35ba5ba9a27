/*
 * A help dialog for the FM feature that inflates a fixed layout and closes when ok is tapped.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;

/**
 * Fm help dialog
 */
public class FmHelpDialog extends Dialog {

    /**
     * A theme of 0 makes Dialog use the context's default dialog theme.
     */
    public FmHelpDialog(Context context) {
        this(context, 0);
    }

    public FmHelpDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.f2_layout_fm_help, null);

        TextView okTv = (TextView) layout.findViewById(R.id.tv_ok);

        // 完成返回键
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The content fills the dialog width and wraps its height to the layout.
        addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }
}
