/*
 * Second guide page: it picks an image and a button label from the stored Bluetooth device name
 * and the adapter state. On tap it either advances the host F1GuideActivity to index 2, jumps
 * straight to HomeActivity, or asks the system to enable Bluetooth. The answer to that request
 * comes back through onActivityResult, which repeats the click handler's name test and moves on
 * either way. preferenceUtil and nextTv are set in initView and read later by the listener and by
 * onActivityResult, so both depend on the view having been created first.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f1guide;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.F1GuideActivity;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;

/**
 * 引导界面
 */

public class F1Guide2Fragment extends Fragment {
    /**
     * Request code that onActivityResult matches to pick the enable-Bluetooth reply out of any
     * other results delivered to this fragment.
     */
    private static final int REQUEST_ENABLE_BT = 1010;
    private TextView nextTv;
    private CommonPreferenceUtil preferenceUtil;
    private ImageView guideBatteryIv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_guide_one, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        preferenceUtil = CommonPreferenceUtil.getIntance(view.getContext());
        preferenceUtil.setBootPageFlow(1);
        nextTv = view.findViewById(R.id.f1_mode_next);
        guideBatteryIv = view.findViewById(R.id.guide_battery);
        // Uppercased so the prefix tests below ignore case; a name matching none of the prefixes
        // keeps the layout's default image.
        String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        if (upperName.startsWith("ROAV SPECTRUM") || upperName.startsWith("SPECTRUMLITE")) {
            guideBatteryIv.setImageResource(R.drawable.bg3);
        } else if (upperName.startsWith("ROAV HALO")) {
            guideBatteryIv.setImageResource(R.mipmap.ic_f1w_bg3);
        }

        // The label reflects the adapter state at creation time and is refreshed only by
        // onActivityResult, not when Bluetooth is toggled elsewhere.
        if (BluetoothUtil.isBluetoothEnable()) {
            if (upperName.startsWith("SPECTRUMLITE")) {
                nextTv.setText(getString(R.string.start_roav));
            } else {
                nextTv.setText(getString(R.string.begin_use));
            }
        } else {
            nextTv.setText(getString(R.string.allow_bluetooth_permission));
        }

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again on tap instead of trusting the label, because Bluetooth
                // may have changed since the view was built.
                if (BluetoothUtil.isBluetoothEnable()) {
                    if (preferenceUtil.getBluetoothDeviceName().toUpperCase().startsWith("SPECTRUMLITE")) {
                        //直接进入首页
                        CommonPreferenceUtil.getIntance(getContext()).setGuidePage(true);
                        // Sets the guide-page flag, starts the home screen and finishes the guide
                        // activity, so Back does not return to the guide.
                        startActivity(new Intent(getContext(), HomeActivity.class));
                        getActivity().finish();
                    } else {
                        ((F1GuideActivity) getActivity()).showFragments(2);
                    }
                } else {
                    openBt();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        // Takes the same path as a tap with Bluetooth on, whatever resultCode is: a declined
        // request still updates the label and then advances or leaves for the home screen.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                if (upperName.startsWith("SPECTRUMLITE")) {
                    nextTv.setText(getString(R.string.start_roav));
                } else {
                    nextTv.setText(getString(R.string.begin_use));
                }
            } else {
                nextTv.setText(getString(R.string.allow_bluetooth_permission));
            }
            if (upperName.startsWith("SPECTRUMLITE")) {
                //直接进入首页
                CommonPreferenceUtil.getIntance(getContext()).setGuidePage(true);
                startActivity(new Intent(getContext(), HomeActivity.class));
                getActivity().finish();
            } else {
                ((F1GuideActivity) getActivity()).showFragments(2);
            }
        }
    }


    private void openBt() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; a
        // fragment attached to an activity normally skips this branch.
        if (!(getContext() instanceof Activity)) {
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }


}
