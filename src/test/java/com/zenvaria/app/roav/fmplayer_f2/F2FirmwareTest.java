package com.zenvaria.app.roav.fmplayer_f2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortetia.roav.Waiting;
import com.qc.app.common.config.AppConfig;
import com.zenvaria.app.roav.fmplayer_f2.activity.CheckVersionActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.OTAUpdateActivity;
import com.zenvaria.app.roav.fmplayer_f2.activity.UpdateSuccessfullyActivity;
import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.fm.FmTransmitter;
import standin.server.AppServer;

/**
 * The F2 firmware check, download and push against the stand-in server and F2. The extra
 * instrumented package (which holds nothing) gives this class a sandbox of its own, so its server
 * holds only the firmware this test adds (other tests add F2 firmware to theirs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.zenvaria.app.roav.fmplayer_f2.firmwaretest")
public class F2FirmwareTest {

    @Test
    public void firmwareCheckTellsUpToDateThenFindsDownloadsAndPushesNewerFirmware() throws Exception {
        AppServer.start();
        F2Device f2 = new F2Device();
        F2MainActivity main = F2ScreensTest.mainScreen().get();
        f2.connect();
        F2Device.idle(2000);

        // the user's check from the settings tab: the server holds nothing newer
        ((RadioButton) main.findViewById(R.id.tab_more_setting_rb)).setChecked(true);
        F2Device.idle(500);
        main.findViewById(R.id.rl_hardware_version).performClick();
        Waiting.until("the up-to-date dialog", () -> F2Device.showing(android.R.id.message) != null);
        TextView message = F2Device.showing(android.R.id.message).findViewById(android.R.id.message);
        assertEquals("Your firmware is up to date.1.3.7", message.getText().toString());
        F2Device.showing(android.R.id.message).dismiss();

        // newer firmware on the server: the device's SN report starts the automatic check
        AppServer.get().addFirmware(AppConfig.getDeviceType(), "1.3.8", FmTransmitter.firmware(FmTransmitter.Model.F2, "1.3.8"));
        f2.manager.getDeviceSNNumber();
        Waiting.until("the need-update dialog", () -> F2Device.showing(R.id.update_now_tv) != null);
        F2Device.showing(R.id.update_now_tv).findViewById(R.id.update_now_tv).performClick();
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (check != null && !CheckVersionActivity.class.getName().equals(check.getComponent().getClassName())) {
            check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("1.3.8", ((OtaUpdateInfo) check.getParcelableExtra("UPDATE_INFO")).getVersionName());

        // update now: the firmware is downloaded, pushed to the device and the success screen shown
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckVersionActivity version = Robolectric.buildActivity(CheckVersionActivity.class, check).setup().get();
        version.findViewById(R.id.tv_btn).performClick();
        F2Device.idle(100);
        Intent ota = shadowOf(version).getNextStartedActivity();
        assertEquals(OTAUpdateActivity.class.getName(), ota.getComponent().getClassName());
        Intent again = shadowOf(version).getNextStartedActivity();
        // the find-car tab's first ask for location may stand between, but no second update screen
        if (again != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(again.getAction())) {
            again = shadowOf(version).getNextStartedActivity();
        }
        assertNull("one update screen for the two storage answers", again);
        OTAUpdateActivity update = Robolectric.buildActivity(OTAUpdateActivity.class, ota).setup().get();
        Waiting.until("the device runs the new firmware", () -> "1.3.8".equals(f2.transmitter.firmwareVersion()));
        Waiting.until("the success screen", () -> {
            Intent next = shadowOf(update).peekNextStartedActivity();
            return next != null && UpdateSuccessfullyActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

}
