/*
 * Shows the photo saved by FindCarConfigManager and lets the user go back or delete it. The image
 * is decoded off the main thread and set on the view through runOnUiThread. Both buttons free the
 * bitmap before finishing. Delete also removes the file and posts PhotoExistChangeVo(false) on
 * EventBus so that subscribers learn the photo is gone.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f2.bean.PhotoExistChangeVo;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.CaptureBitmapUtil;
import com.nortetia.roav.utils.file.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

//拍照的图片显示activity
public class RecordPictureActivity extends BaseRoavVivaActivity {

    ImageView recordPicture;
    Bitmap captureBitmap;
    /**
     * Kept as a field so that the delete button removes the same file that was loaded here.
     */
    private File recordFile;

    @Override
    protected int getLayout() {
        return R.layout.f2_activity_show_record_picture;
    }

    @Override
    protected void initData() {
        recordPicture = (ImageView) findViewById(R.id.record_picture);
        initPicture();
        initListener();
    }

    private void initPicture() {
        recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
        // If there is no file or it does not exist, no thread is started and the image view stays
        // empty.
        if (recordFile != null && recordFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //非主线程
                    String path = recordFile.getAbsolutePath();
                    // Stored in the field so that the button handlers can recycle it later. It may
                    // be null if decoding fails, which the UI-thread check handles.
                    captureBitmap = CaptureBitmapUtil.getCaptureBitmap(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (captureBitmap != null) {
                                Bitmap image = captureBitmap;
                                recordPicture.setImageBitmap(image);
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
                // The drawable is cleared before recycle so that the view is not left pointing at
                // a recycled bitmap it may still draw.
                if (captureBitmap != null) {
                    recordPicture.setImageDrawable(null);
                    captureBitmap.recycle();
                }
                RecordPictureActivity.this.finish();
            }
        });
        findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除拍照文件
                if (captureBitmap != null) {
                    recordPicture.setImageDrawable(null);
                    captureBitmap.recycle();
                }
                // The file is deleted before the event is posted, so listeners that react to it
                // find the photo already gone.
                FileUtils.deleteFiles(recordFile);
                EventBus.getDefault().post(new PhotoExistChangeVo(false));
                RecordPictureActivity.this.finish();
            }
        });
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }
}
