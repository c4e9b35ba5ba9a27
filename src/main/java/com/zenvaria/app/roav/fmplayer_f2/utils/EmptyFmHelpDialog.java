/*
 * A dialog that explains an empty FM result, showing the valid frequency range in its hint text.
 * The ok button dismisses it.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.annotation.SuppressLint;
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
@SuppressLint("StringFormatInvalid")
public class EmptyFmHelpDialog extends Dialog {

    /**
     * Passes 0 for both frequencies and for the theme, so the hint is formatted with a range of 0
     * to 0.
     */
    public EmptyFmHelpDialog(Context context) {
        this(context, 0, 0, 0);
    }

    public EmptyFmHelpDialog(Context context, float fmMinFrequency, float fmMaxFrequency, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.f2_layout_empty_fm_help, null);

        TextView okTv = (TextView) layout.findViewById(R.id.tv_ok);
        TextView frequencyTv = (TextView) layout.findViewById(R.id.frequency_tv);

        // The two floats are boxed as format arguments. The placeholders in the string resource
        // decide how they are shown, and the class-level SuppressLint covers this format call.
        String frequencyStr = String.format(context.getResources().getString(R.string.f2_fm_get_hint2),fmMinFrequency,fmMaxFrequency);
        frequencyTv.setText(frequencyStr);

        // 完成返回键
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The dialog fills the width and wraps its height to the inflated layout.
        addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }
}
