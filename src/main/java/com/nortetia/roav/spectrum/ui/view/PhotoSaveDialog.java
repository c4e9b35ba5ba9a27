/*
 * Shows a dialog with a photo from the app's external cache and the time the photo was taken.
 * onCreate builds the views, picks the image file from the saved Bluetooth device name, then calls
 * loadPhoto. loadPhoto decodes the bitmap on a new thread and posts the result back through a
 * main-looper Handler, so views are touched only on the UI thread. The dialog closes itself when
 * no file matches the device name or when the file does not exist.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.BaseStyleDialog;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.R;
import com.zenvaria.app.roav.fmplayer_f3.utils.CaptureBitmapUtil;
import com.nortetia.roav.spectrum.ui.findcar.FindCarUtils;

import java.io.File;
import java.util.Date;

public class PhotoSaveDialog extends BaseStyleDialog {


    private static final String TAG = PhotoSaveDialog.class.getSimpleName();
    private TextView photoTakeTime;
    private ImageView savePhoto;
    /**
     * Bound to the main looper in onCreate; the worker thread in loadPhoto posts its view updates
     * through it.
     */
    private Handler handler;


    private File captureImageFile;
    private CommonPreferenceUtil preferenceUtil;

    /**
     * Absolute path of captureImageFile. It is set before loadPhoto runs and is read by its worker
     * thread.
     */
    private String path;

    public PhotoSaveDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_saved_photo);

        photoTakeTime = (TextView) findViewById(R.id.photo_take_time);
        savePhoto = (ImageView) findViewById(R.id.save_photo);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        handler = new Handler(Looper.getMainLooper());
        preferenceUtil = CommonPreferenceUtil.getIntance(getContext());

        // Upper-casing makes the prefix checks below case-insensitive. A name that matches neither
        // prefix leaves captureImageFile null.
        String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();

        if (deviceName.startsWith("ROAV SPECTRUM")) {
            captureImageFile = new File(getContext().getExternalCacheDir(), "F1RecordPicture.jpg");
        } else if (deviceName.startsWith("ROAV HALO")) {
            captureImageFile = new File(getContext().getExternalCacheDir(), "F1WRecordPicture.jpg");
        }

        // Returns before loadPhoto, which dereferences captureImageFile.
        if (captureImageFile == null) {
            dismiss();
            return;
        }

        path = captureImageFile.getAbsolutePath();

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        loadPhoto();
    }

    private void loadPhoto() {

        if (!captureImageFile.exists()) {
            dismiss();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    final Bitmap captureBitmap = CaptureBitmapUtil.getCaptureBitmap(path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap leaves both the image and the time label unchanged.
                            if (captureBitmap != null) {
                                savePhoto.setImageBitmap(captureBitmap);
                                String time = CaptureBitmapUtil.getBitmapTakeTime(path);
                                AppLogs.d(TAG, "time " + time);
                                if (time != null) {
                                    Date photoDate = FindCarUtils.getPhotoDate(time);
                                    AppLogs.d(TAG, "photoDate " + photoDate);
                                    // If the time string cannot be turned into a Date, it is shown
                                    // as read; otherwise it is reformatted for display.
                                    if (photoDate == null) {
                                        photoTakeTime.setText(time);
                                    } else {
                                        photoTakeTime.setText(FindCarUtils.getFormatTimeMMSSHHMMYY(getContext(), photoDate));
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }


}
