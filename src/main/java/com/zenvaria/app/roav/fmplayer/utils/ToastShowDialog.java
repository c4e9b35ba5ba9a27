/*
 * A centered dialog that shows one icon and one message, created through a fluent Builder whose
 * values are copied into the dialog when build() constructs it and applied to the layout in
 * onCreate.
 */
package com.zenvaria.app.roav.fmplayer.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;
import com.qc.app.common.utils.BaseStyleDialog;

public class ToastShowDialog extends BaseStyleDialog {
    private int imageIcon;
    private String message;
    private Context context;

    /**
     * builder.context goes straight to the base dialog constructor, so context(...) must be called
     * before build(). Builder changes made after build() never reach this dialog.
     */
    private ToastShowDialog(Builder builder) {
        super(builder.context);
        imageIcon = builder.imageIcon;
        message = builder.message;
        context = builder.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_center);
        ImageView imageIconView = findViewById(R.id.image_icon);
        // If the builder never set an icon, imageIcon is 0 here, and the message is null if none
        // was given.
        imageIconView.setImageResource(imageIcon);
        TextView messageTextView = findViewById(R.id.title);
        messageTextView.setText(message);
    }

    public static final class Builder {
        private int imageIcon;
        private String message;
        private Context context;

        public Builder imageIcon(int val) {
            imageIcon = val;
            return this;
        }

        public Builder message(String val) {
            message = val;
            return this;
        }

        public Builder context(Context val) {
            context = val;
            return this;
        }

        public ToastShowDialog build() {
            return new ToastShowDialog(this);
        }
    }
}
