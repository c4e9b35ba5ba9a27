/*
 * Shows the photo held by FindCarConfigManager and lets the user delete it. The image is decoded
 * on a background thread, and the bitmap is handed back to the UI thread. Deleting removes the
 * file, posts PhotoExistChangeVo(false) on EventBus so subscribers learn the photo is gone, and
 * closes the screen.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.ui.findcar.model.PhotoExistChangeVo;
import com.nortetia.roav.utils.file.FileUtils;
import com.zenvaria.app.roav.fmplayer_f3.utils.CaptureBitmapUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class RecordPictureActivity extends BaseRoavVivaActivity {
        ImageView recordPicture;
        ImageView backIv;
        ImageView deleteIv;
        private File recordFile;

        @Override
        protected int getLayout() {
            return R.layout.activity_show_record_picture;
        }

        @Override
        protected void initViews() {
            recordPicture = findViewById(R.id.record_picture);
            backIv=findViewById(R.id.backBtn);
            deleteIv=findViewById(R.id.deleteBtn);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initPicture();
            initListener();
        }

        private void initListener() {
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backBtn();
                }
            });
            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBtn();
                }
            });
        }

        private void initPicture() {
            recordFile = FindCarConfigManager.getInstance().getCaptureImageFile();
            // A null or missing file leaves the image view empty. recordFile is still assigned,
            // and deleteBtn later passes it to FileUtils.deleteFiles.
            if (recordFile == null || !recordFile.exists()) {
                return;
            }
            // Decoding runs off the main thread. Only the setImageBitmap call is posted back to
            // the UI thread, and a null result leaves the view unchanged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = recordFile.getAbsolutePath();
                    final Bitmap captureBitmap = CaptureBitmapUtil.getCaptureBitmap(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (captureBitmap != null) {
                                recordPicture.setImageBitmap(captureBitmap);
                            }
                        }
                    });
                }
            }).start();
        }

    public void backBtn() {
      finish();
    }

    public void deleteBtn() {
       // The event is posted after the delete call, and the screen closes right after.
       FileUtils.deleteFiles(recordFile);
       EventBus.getDefault().post(new PhotoExistChangeVo(false));
       finish();
    }

}
