package com.zenvaria.app.roav.fmplayer_f2.activity;

import com.qc.app.library.utils.other.Constants;
import com.zenvaria.app.roav.fmplayer_f2.R;

/**
 * The F2 help page (common issues), opened from the settings tab.
 */
public class HelpActivity extends BaseWebViewActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.f2_common_issues);
    }

    @Override
    protected String getUrl() {
        return Constants.HELP;
    }
}
