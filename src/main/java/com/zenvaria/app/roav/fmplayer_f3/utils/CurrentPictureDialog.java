/*
 * A dialog that shows the last captured parking photo with its stored capture time. The layout is
 * inflated and wired in the constructor. getCurrentPhoto decodes the image file on a new thread
 * and sets the bitmap back on the UI thread, so the dialog appears before the picture does.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.qc.app.common.utils.DateFormatUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.io.File;

public class CurrentPictureDialog extends Dialog {
    public CurrentPictureDialog(Context context) {
        this(context, 0);
    }

    /**
     * A theme of 0 from the one-argument constructor leaves the choice of theme to Dialog. The
     * close icon only dismisses the dialog.
     */
    public CurrentPictureDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate
                (R.layout.f3_layout_current_picture, null);

        ImageView close_iv = view.findViewById(R.id.close_iv);
        ImageView record_picture = view.findViewById(R.id.record_picture);
        TextView image_time_tv = view.findViewById(R.id.image_time_tv);

        getCurrentPhoto(context, record_picture);
        image_time_tv.setText(DateFormatUtils.formatTime(PreferenceUtil.getIntance().getRecordPictureTime()));

        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentPictureDialog.this.dismiss();
            }
        });

        addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does nothing when there is no capture file or it does not exist, so the layout's default
     * image stays. The callback casts context to Activity to get back to the UI thread, so the
     * dialog must be built with an Activity. A null bitmap leaves the image unchanged.
     */
    private void getCurrentPhoto(Context context, ImageView record_picture) {
        File recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (recordFile != null) {
            if (recordFile.exists()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String path = recordFile.getAbsolutePath();
                        final Bitmap bitmap = CaptureBitmapUtil.getCaptureBitmap(path);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    record_picture.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }
}
