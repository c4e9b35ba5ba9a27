/*
 * Dialog that shows the image file held by FindCarConfigManager, with a close button. The
 * constructor inflates the layout, starts loading the picture and adds the layout as content.
 * getCurrentPhoto decodes the file on a new thread and hands the bitmap back on the UI thread.
 */
package com.nortetia.roav.spectrum.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortetia.roav.spectrum.R;
import com.zenvaria.app.roav.fmplayer_f3.utils.CaptureBitmapUtil;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;

import java.io.File;

public class CurrentPictureDialog extends Dialog {

    public CurrentPictureDialog(Context context) {
        // Theme 0 lets Dialog use its default theme.
        this(context, 0);
    }

    public CurrentPictureDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_current_picture, null);
        ImageView closeIv = (ImageView) layout.findViewById(R.id.close_iv);
        final ImageView recordPictureIv = (ImageView) layout.findViewById(R.id.record_picture);
        // Loading starts before the layout is added as content; the image view is filled in later,
        // once decoding finishes.
        getCurrentPhoto(context, recordPictureIv);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 在后台线程加载当前保存的照片并显示
     */
    private void getCurrentPhoto(final Context context, final ImageView recordPictureIv) {
        // A null or missing file returns early, and the image view keeps what the layout gives it.
        final File recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        if (recordFile == null || !recordFile.exists())
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = recordFile.getAbsolutePath();
                // The decode runs off the UI thread and the result is posted with runOnUiThread.
                // The context passed to the constructor must therefore be an Activity, or the cast
                // fails.
                final Bitmap captureBitmap = CaptureBitmapUtil.getCaptureBitmap(path);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (captureBitmap != null)
                            recordPictureIv.setImageBitmap(captureBitmap);
                    }
                });
            }
        }).start();
    }
}
