package com.qc.app.bt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.dao.DeviceProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDataUtilsTest {

    @Test
    public void storesFindsAndReplacesDevices() {
        CommonDataUtils data = CommonDataUtils.getInstance(RuntimeEnvironment.getApplication());

        // A device connected for the first time is stored, then found by its exact name only.
        CommonBean first = new CommonBean();
        first.setName("ROAV F2");
        first.setMac("C9:3B:01:00:00:01");
        data.insertData(first);
        assertEquals(1, data.queryData("ROAV F2").size());
        assertTrue(data.queryData("ROAV F3").isEmpty());
        assertNull(data.queryData(null));

        // Reconnecting it under a new address replaces the row kept under its id (as the service does).
        CommonBean again = new CommonBean();
        again.setName("ROAV F2");
        again.setMac("C9:3B:01:00:00:02");
        again.setId(data.queryData("ROAV F2").get(0).getId());
        data.updateData(again);
        List<CommonBean> all = data.queryAllData();
        assertEquals(1, all.size());
        assertEquals("C9:3B:01:00:00:02", all.get(0).getMac());

        // F1 profiles are found by address and renamed in place.
        DeviceProfile profile = new DeviceProfile();
        profile.setAddress("AA:BB:CC:DD:EE:01");
        profile.setName("ROAV SPECTRUM");
        data.insertDeviceData(profile);
        DeviceProfile renamed = new DeviceProfile();
        renamed.setId(data.queryDeviceData("AA:BB:CC:DD:EE:01").get(0).getId());
        renamed.setAddress("AA:BB:CC:DD:EE:01");
        renamed.setName("ROAV HALO");
        data.updateDeviceData(renamed);
        assertEquals("ROAV HALO", data.queryAllDeviceData().get(0).getName());
        assertEquals(1, data.queryAllDeviceData().size());

        data.deleteAllData();
        assertTrue(data.queryAllData().isEmpty());
    }
}
