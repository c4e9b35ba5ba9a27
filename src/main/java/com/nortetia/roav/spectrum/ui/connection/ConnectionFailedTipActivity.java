/*
 * Tip screen with a close button and no back indicator. Closing it by button or back key finishes
 * it with a slide-out-to-bottom animation.
 */
package com.nortetia.roav.spectrum.ui.connection;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

public class ConnectionFailedTipActivity extends BaseRoavVivaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableBackIndicator();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_connection_failed_tip;
    }

    @Override
    protected void initViews() {
        Button closeBtn = (Button) findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAction runs after the default back handling so the bottom exit animation replaces
        // the default transition.
        super.onBackPressed();
        finishAction();
    }

    void finishAction() {
        finish();
        // An enter animation of 0 leaves the screen beneath without animation.
        overridePendingTransition(0, R.anim.common_activity_out_to_bottom);
    }
}
