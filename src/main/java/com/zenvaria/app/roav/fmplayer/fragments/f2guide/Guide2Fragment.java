/*
 * Location-permission page of a guide hosted by GuideActivity. It stores 2 through
 * setInitialProcess, labels its button by whether fine-location permission is granted, and on tap
 * either shows fragment index 3 or requests location permissions through RxPermissions.
 * isPermission is set in initView and by the permission callback and is read by the click
 * listener; the callback advances to index 3 whether or not the permissions were granted.
 */
package com.zenvaria.app.roav.fmplayer.fragments.f2guide;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.activity.GuideActivity;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * F2的指南界面
 */

public class Guide2Fragment extends Fragment {
    /**
     * False sends the next tap to the permission request instead of advancing.
     */
    private boolean isPermission;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guide_2, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Written on every view creation; Guide3Fragment writes 1 and Guide4Fragment writes 3 to
        // the same setting.
        CommonPreferenceUtil.getIntance(getContext()).setInitialProcess(2);
        TextView nextTv = view.findViewById(R.id.guide2_find_car);
        if (isShowLocationPermission()) {
            nextTv.setText(getString(R.string.begin_use));
            isPermission = true;
        } else {
            nextTv.setText(getString(R.string.allow_permission));
            isPermission = false;
        }
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermission) {
                    ((GuideActivity) getActivity()).showFragments(3);
                } else {
                    checkLocationPermission(nextTv);
                }
            }
        });
    }

    private void checkLocationPermission(TextView nextTv) {
        // request() emits one Boolean that is true only when both location permissions are
        // granted.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A denial still advances; updating the label and flag only affects later
                        // taps on this same view.
                        if (aBoolean) {
                            nextTv.setText(getString(R.string.begin_use));
                            isPermission = true;
                        } else {
                            nextTv.setText(getString(R.string.allow_permission));
                            isPermission = false;
                        }
                        ((GuideActivity) getActivity()).showFragments(3);
                    }
                });
    }


    /**
     * 是否有定位权限
     */
    public boolean isShowLocationPermission() {
        // Only fine location is checked, so having coarse location alone still returns false.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is missing and must be requested.
            return false;
        } else {
            return true;
        }
    }
}
