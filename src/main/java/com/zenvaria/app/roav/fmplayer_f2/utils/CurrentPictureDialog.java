/*
 * Shows the recorded parking photo with its capture time in a dialog. The constructor inflates the
 * layout, formats the stored picture time, starts the image load and makes the close button
 * dismiss the dialog. The bitmap is decoded on a new thread and set on the UI thread, so the
 * dialog appears first and the image fills in later. Nothing is drawn when the file is missing or
 * decoding returns null.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.qc.app.common.utils.DateFormatUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f3.utils.CaptureBitmapUtil;

import java.io.File;

public class CurrentPictureDialog extends Dialog {

    /**
     * A theme of 0 makes Dialog use the context's default dialog theme.
     */
    public CurrentPictureDialog(Context context) {
        this(context, 0);
    }

    public CurrentPictureDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.f2_layout_current_picture, null);
        ImageView closeIv = (ImageView) view.findViewById(R.id.close_iv);
        ImageView recordPictureIv = (ImageView) view.findViewById(R.id.record_picture);
        TextView imageTimeTv = (TextView) view.findViewById(R.id.image_time_tv);
        imageTimeTv.setText(DateFormatUtils.formatTime(PreferenceUtil.getIntance().getRecordPictureTime()));

        getCurrentPhoto(context, recordPictureIv);


        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    private void getCurrentPhoto(Context context, ImageView recordPictureIv) {
        File recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (recordFile != null && recordFile.exists()) {
            // Decoding runs on a plain thread, off the UI thread. The result is posted back
            // through the context cast to Activity, so this dialog must be built with an Activity
            // context.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String sourcePath = recordFile.getAbsolutePath();
                    final Bitmap captureBitmap = CaptureBitmapUtil.getCaptureBitmap(sourcePath);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap leaves the ImageView as it is rather than clearing it.
                            if(captureBitmap != null) {
                                recordPictureIv.setImageBitmap(captureBitmap);
                            }
                        }
                    });
                }
            }).start();
        }
    }

}
