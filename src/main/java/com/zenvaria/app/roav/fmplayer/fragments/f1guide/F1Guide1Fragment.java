/*
 * Shows the first page of a guide hosted by F1GuideActivity. When its view is built it stores step
 * value 0 through CommonPreferenceUtil, and its next button asks the host activity to show
 * fragment index 1; the cast means the fragment must be attached to an F1GuideActivity.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f1guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.F1GuideActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * 引导界面
 */

public class F1Guide1Fragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_guide_zero, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Written on every view creation, so coming back to this page resets the stored step to 0.
        CommonPreferenceUtil.getIntance(getContext()).setBootPageFlow(0);
        TextView nextTv = view.findViewById(R.id.f1_speed_next);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((F1GuideActivity) getActivity()).showFragments(1);
            }
        });
    }
}
