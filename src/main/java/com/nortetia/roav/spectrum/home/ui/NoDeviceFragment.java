/*
 * Shown when there is no device, this fragment offers one add button. The button drops any BLE
 * link, sets the jump-to-device preference and routes through ARouter to /roav_bt/device.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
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
        mBtNoDeviceAdd = (Button) findViewById(R.id.bt_no_device_add);
        mBtNoDeviceAdd.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click can arrive after the fragment has left its activity. With no
                        // activity there is no context for the preference helper, so nothing is
                        // done.
                        if (getActivity() != null) {
                            // As the home's add button: drop the link, then open the device screen.
                            BLEConnManager.getInstance().forceDisConnect();
                            CommonPreferenceUtil.getIntance(getActivity()).setJumpDevice(true);
                            ARouter.getInstance().build("/roav_bt/device").navigation();
                        }
                    }
                });
    }
}
