/*
 * Hosts the guide pages one at a time in guide_container. On creation it reads the saved boot page
 * flow and shows that page; showFragments swaps the page later.
 */
package com.zenvaria.app.roav.fmplayer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.fragments.f1guide.F1Guide1Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f1guide.F1Guide2Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f1guide.F1Guide3Fragment;
import com.zenvaria.app.roav.fmplayer.fragments.f1guide.F1Guide4Fragment;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * Guide of an F1 charger after its first connection: intro, Bluetooth, location permission,
 * done. It opens at the page the user last reached (the boot page flow each page records).
 */
@Route(path = "/f1/guide")
public class F1GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        showFragments(CommonPreferenceUtil.getIntance(this).getBootPageFlow());
    }

    /**
     * Shows page 0..3.
     */
    public void showFragments(int index) {
        Fragment page;
        // Any index other than 1 to 3 shows the intro page; for example, a stored 2 opens
        // F1Guide3Fragment, the location permission step.
        switch (index) {
            case 1:
                page = new F1Guide2Fragment();
                break;
            case 2:
                page = new F1Guide3Fragment();
                break;
            case 3:
                page = new F1Guide4Fragment();
                break;
            default:
                page = new F1Guide1Fragment();
                break;
        }
        // replace removes the previous page, and commitAllowingStateLoss lets the switch run even
        // after the state has been saved, in which case the switch is not kept on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.guide_container, page).commitAllowingStateLoss();
    }
}
