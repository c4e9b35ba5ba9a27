/*
 * Checks that PreferenceUtil.init picks its storage file from the device name. F2 and F3 names
 * each keep their own values, while any other name, or null, shares the config file that
 * CommonPreferenceUtil also reads. The same singleton is switched between devices by calling init
 * again, and each switch is followed by reads of what was written earlier.
 */
package com.qc.app.library.utils.other;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceUtilTest {

    @Test
    public void keepsValuesPerF2F3DeviceAndSharesConfigOtherwise() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil prefs = PreferenceUtil.getIntance();

        // The F2 and F3 names differ in case, so both upper and mixed case are exercised.
        prefs.init(context, "ROAV F2-1234");
        prefs.setFrequency(99.1f);
        prefs.init(context, "Roav F3-5678");
        // Nothing is stored for the F3 device yet, so its frequency reads 87.5.
        assertEquals(87.5f, prefs.getFrequency(), 0f);
        prefs.setFrequency(101.3f);

        prefs.init(context, "ROAV F2-1234");
        // Back on the F2 device, 99.1 survived the F3 write of 101.3, so the two values are kept
        // apart.
        assertEquals(99.1f, prefs.getFrequency(), 0f);

        // Any other device (or none) uses the shared "config" file, which CommonPreferenceUtil reads too.
        prefs.init(context, "ROAV SPECTRUM");
        prefs.setDevicePosition(2);
        // null selects the same shared file as ROAV SPECTRUM, so position 2 reads back.
        prefs.init(context, null);
        assertEquals(2, prefs.getDevicePosition());
        assertEquals(2, CommonPreferenceUtil.getIntance(context).getDevicePosition());
        // Neither device-specific frequency reached the shared file, so it still reads 87.5.
        assertEquals(87.5f, prefs.getFrequency(), 0f);
    }
}
