package com.zenvaria.app.roav.fmplayer_f3.activity;

import com.qc.app.library.utils.other.Constants;
import com.zenvaria.app.roav.fmplayer_f3.R;

/**
 * The F3 help page (common issues), opened from the settings tab.
 */
public class HelpActivity extends BaseWebViewActivity {

    @Override
    protected void initData() {
        getIntent().putExtra("title", getString(R.string.f3_common_issues));
        getIntent().putExtra("url", Constants.HELP_F3);
        super.initData();
    }
}
