/*
 * A static confirmation screen built on the library's BaseAppCompatActivity. It fills the required
 * hooks with its layout, a translucent status bar and a fade transition, and closes when Done is
 * tapped. It ignores extras, events and network changes, and asks not to be bound to the event
 * bus.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;
import android.view.View;

import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.zenvaria.app.roav.fmplayer_f2.R;

/**
 * 升级成功的提示页: shown when the firmware has been pushed and the device reboots; "Done"
 * closes it.
 */
public class UpdateSuccessfullyActivity extends BaseAppCompatActivity {

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_update_successfully;
    }

    @Override
    protected void initViewsAndEvents() {
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
    }

    @Override
    protected View getLoadingTargetView() {
        // Null means this screen names no view for the base class's loading display.
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {
    }

    @Override
    protected void onNetworkDisConnected() {
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // False asks the base class not to register this screen on the event bus, matching the
        // empty onEventComming.
        return false;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.FADE;
    }
}
