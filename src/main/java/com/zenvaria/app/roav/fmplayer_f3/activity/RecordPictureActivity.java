/*
 * Shows the photo captured for finding the car and lets the user delete it. The file comes from
 * FindCarConfigManager and is decoded on a worker thread, then the bitmap is set on the UI thread.
 * Deleting posts PhotoExistChangeVo(false) on the default EventBus and closes the screen.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.CaptureBitmapUtil;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class RecordPictureActivity extends BaseRoavVivaActivity {
    ImageView recordPicture;
    private File recordFile;

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_show_record_picture;
    }

    @Override
    protected void initData() {
        recordPicture = findViewById(R.id.record_picture);
        initPicture();
        initListener();
    }

    private void initPicture() {
        recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        // When no capture file exists, nothing is loaded and the image view stays empty.
        if (recordFile != null && recordFile.exists()) {
            // The bitmap is decoded off the main thread and then posted back with runOnUiThread,
            // because views may only be changed on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String modityImagePath = recordFile.getAbsolutePath();
                    Bitmap bgBitmap = CaptureBitmapUtil.getCaptureBitmap(modityImagePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If decoding returns null, the image view is left unchanged.
                            if (bgBitmap != null) {
                                recordPicture.setImageBitmap(bgBitmap);
                            }
                        }
                    });

                }
            }).start();

        }
    }

    private void initListener() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.deleteFiles(recordFile);
                // Other subscribers are told the photo no longer exists before this screen closes.
                EventBus.getDefault().post(new PhotoExistChangeVo(false));
                finish();
            }
        });
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }
}
