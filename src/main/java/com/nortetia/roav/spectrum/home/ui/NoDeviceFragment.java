package com.nortetia.roav.spectrum.home.ui;

import android.view.View;
import android.widget.Button;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaFragment;

public class NoDeviceFragment extends BaseRoavVivaFragment {
    Button mBtNoDeviceAdd;
    @Override
    protected int getLayout() {
        return R.layout.fragment_no_device;
    }
    @Override
    protected void initViews() {
        // The cast requires bt_no_device_add in fragment_no_device to be a Button.
        mBtNoDeviceAdd = (Button) findViewById(R.id.bt_no_device_add);
        mBtNoDeviceAdd.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {

                        }
                    }
                });
    }
}
