package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.view.View;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;

/**
 * Shown when a firmware update has been uploaded and confirmed; the device restarts with it.
 */
public class UpdateSuccessfullyActivity extends BaseRoavVivaActivity {

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_update_successfully;
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }
}
