package com.zenvaria.app.roav.fmplayer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.fragments.f2guide.Guide2Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f2guide.Guide3Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f2guide.Guide4Fragment;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * Guide of an F2/F3 transmitter after its first connection: Bluetooth (page 1), location
 * permission (2), done (3). It opens at the page the user last reached (the initial process each
 * page records); there is no page 0, so a new guide starts at page 1.
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        showFragments(CommonPreferenceUtil.getIntance(this).getInitialProcess());
    }

    /**
     * Shows page 1..3.
     */
    public void showFragments(int index) {
        Fragment page;
        switch (index) {
            case 2:
                page = new Guide2Fragment();
                break;
            case 3:
                page = new Guide4Fragment();
                break;
            default:
                page = new Guide3Fragment();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.guide_container, page).commitAllowingStateLoss();
    }
}
