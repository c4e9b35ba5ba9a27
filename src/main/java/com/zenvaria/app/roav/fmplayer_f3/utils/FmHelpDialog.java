/*
 * A dialog that shows fixed FM help content and closes when its OK text is tapped.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;

public class FmHelpDialog extends Dialog {
    public FmHelpDialog(Context context) {
        this(context, 0);
    }

    /**
     * A theme of 0 from the one-argument constructor leaves the choice to Dialog. The view is
     * added at full width and wrap-content height.
     */
    public FmHelpDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate
                (R.layout.f3_layout_fm_help, null);

        TextView tv_ok = view.findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmHelpDialog.this.dismiss();
            }
        });

        addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
