/*
 * Bluetooth page of the guide hosted by GuideActivity. It stores 1 through setInitialProcess,
 * labels its button by the adapter state, and on tap either shows fragment index 2 or asks the
 * system to enable Bluetooth. The enable request returns through onActivityResult, which refreshes
 * the label and shows index 2 whatever the user chose; nextTv is kept as a field so that callback
 * can reach it.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f2guide;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.GuideActivity;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

/**
 * F2的指南界面
 */

public class Guide3Fragment extends Fragment {
    /**
     * Set in initView and read by onActivityResult, which therefore depends on the view having
     * been created.
     */
    private TextView nextTv;
    private static final int REQUEST_ENABLE_BT = 1010;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guide_3, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        CommonPreferenceUtil.getIntance(getContext()).setInitialProcess(1);
        nextTv = view.findViewById(R.id.guide3_music);
        if (BluetoothUtil.isBluetoothEnable()) {
            nextTv.setText(getString(R.string.begin_use));
        } else {
            nextTv.setText(getString(R.string.allow_bluetooth_permission));
        }
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter state is read again on tap because it may differ from the state used
                // to set the label.
                if (BluetoothUtil.isBluetoothEnable()) {
                    ((GuideActivity) getActivity()).showFragments(2);
                } else {
                    openBt();
                }
            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // RESULT_OK means the user accepted the enable prompt; either way the guide moves on
            // to index 2.
            if (resultCode == Activity.RESULT_OK) {
                nextTv.setText(getString(R.string.begin_use));
            } else {
                nextTv.setText(getString(R.string.allow_bluetooth_permission));
            }
            ((GuideActivity) getActivity()).showFragments(2);
        }
    }

    private void openBt() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to launch an activity.
        if (!(getContext() instanceof Activity)) {
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
}
