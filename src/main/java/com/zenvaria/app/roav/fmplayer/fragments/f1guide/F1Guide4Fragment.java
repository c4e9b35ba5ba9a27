/*
 * Last page shown here: it stores step value 3, and its button sets the guide-page flag, opens
 * HomeActivity and finishes the hosting activity, so the guide is left rather than advanced.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f1guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;

/**
 * 引导界面
 */

public class F1Guide4Fragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_guide_three, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        CommonPreferenceUtil.getIntance(getContext()).setBootPageFlow(3);
        TextView nextTv = view.findViewById(R.id.f1_track_battery);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接进入首页
                CommonPreferenceUtil.getIntance(getContext()).setGuidePage(true);
                startActivity(new Intent(getContext(), HomeActivity.class));
                // finish() removes the guide activity so Back from the home screen does not return
                // to it.
                getActivity().finish();
            }
        });
    }
}
