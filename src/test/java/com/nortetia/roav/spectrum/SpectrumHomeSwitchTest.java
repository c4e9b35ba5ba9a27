package com.nortetia.roav.spectrum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.spectrum.ui.findcar.model.ChargingStateChangeVo;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home when the stored charger changes family while it is open, on SpectrumHomeTest's
 * connected charger; its own class, because the home screens of earlier tests stay subscribed to
 * the app's events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SpectrumHomeTest.App.class)
public class SpectrumHomeSwitchTest {
    private final SpectrumHomeTest connected = new SpectrumHomeTest();

    @Before
    public void setUp() throws Exception {
        connected.setUp();
    }

    @After
    public void tearDown() {
        connected.tearDown();
    }

    @Test
    public void switchingFromALiteToAFullChargerWithAnUpdatePendingRebuildsFiveTabs() throws Exception {
        HomeActivity home = connected.openHome("SPECTRUMLITE F1");
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        DeviceSpUtil.getDeviceHelper(connected.app).putBoolean("need_update_firmware", true).commit();
        CommonPreferenceUtil.getIntance(connected.app).setBluetoothDeviceName("ROAV SPECTRUM");
        // the link drops and comes up again, now with the full charger
        EventBus.getDefault().post(new ChargingStateChangeVo(false));
        EventBus.getDefault().post(new ChargingStateChangeVo(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, tabs.getTabCount());
    }
}
