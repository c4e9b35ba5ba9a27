/*
 * A dialog explaining FM reception help, with a frequency range formatted into its text and an OK
 * button that dismisses it.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;

@SuppressLint("StringFormatInvalid")
public class EmptyFmHelpDialog extends Dialog {
    public EmptyFmHelpDialog(Context context) {
        this(context, 0,0,0);
    }

    /**
     * start and end are passed as floats to String.format with the f3_fm_get_hint2 string. The
     * one-argument constructor passes 0 and 0, so that text shows zeros for both values. The OK
     * text only dismisses the dialog.
     */
    public EmptyFmHelpDialog(Context context, float start,float end,int theme) {
        super(context, theme);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate
                (R.layout.f3_layout_empty_fm_help, null);

        TextView tv_ok = view.findViewById(R.id.tv_ok);
        TextView frequency_tv = view.findViewById(R.id.frequency_tv);

        String fre_str = String.format(context.getResources().getString(R.string.f3_fm_get_hint2),start,end);
        frequency_tv.setText(fre_str);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmptyFmHelpDialog.this.dismiss();
            }
        });

        addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
