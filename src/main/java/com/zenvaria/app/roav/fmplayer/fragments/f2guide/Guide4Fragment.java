/*
 * Final page of the GuideActivity guide: it stores 3 through setInitialProcess. Its button sets
 * the guide-page flag, chooses F2MainActivity or F3MainActivity from the header of the stored MAC
 * address, and finishes the host activity.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f2guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * F2的指南界面
 */

public class Guide4Fragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guide_4, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        CommonPreferenceUtil.getIntance(getContext()).setInitialProcess(3);
        TextView nextTv = view.findViewById(R.id.guide4_voltage);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo();
            }
        });
    }

    private void readyGo() {
        CommonPreferenceUtil.getIntance(getContext()).setGuidePage(true);
        Intent intent = new Intent();
        // Value 2 is tested before 3, so a header accepted by both opens F2MainActivity; a header
        // matching neither leaves the intent with no component.
        if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(CommonPreferenceUtil.getIntance(getContext()).getMacAddress())))
            intent.setClass(getContext(), F2MainActivity.class);
        else if (BluetoothUtil.isCanConnectDevice(3, BluetoothUtil.getMacAddressHeader(CommonPreferenceUtil.getIntance(getContext()).getMacAddress())))
            intent.setClass(getContext(), F3MainActivity.class);
        // With no component set nothing is started, yet the guide activity still finishes below
        // and the guide flag is already saved.
        if (intent.getComponent() != null)
            startActivity(intent);
        getActivity().finish();
    }

}
