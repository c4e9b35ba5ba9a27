package com.zenvaria.app.roav.bt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.account.login.LoginActivity;
import com.zenvaria.app.roav.fmplayer.service.BluetoothStateService;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.fm.FmTransmitter;
import standin.server.AppServer;

/**
 * The device connect screen, reached from the login screen's skip: scan and connect.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {

    @BeforeClass
    public static void server() {
        AppServer.start();
        // bound services run as Android runs them (CustomApplication binds the BLE service)
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Skip on the login screen leads to device connect, whose scan lists the F3 in range;
     * connecting it stores it and opens its main screen.
     */
    @Test
    public void skipThenConnectingTheTransmitterOpensItsMainScreen() throws Exception {
        String name = new FmTransmitter(FmTransmitter.Model.F3).putInRange().getName();
        assertEquals(F3MainActivity.class.getName(), connect(scan(name, null)).getComponent().getClassName());
        assertEquals(name, CommonPreferenceUtil.getIntance(RuntimeEnvironment.getApplication()).getBluetoothDeviceName());
    }

    /** Taps connect on the listed device; the activity that the app then starts. */
    static Intent connect(Activity connect) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // the app's foreground service, run as Android runs it
            Robolectric.buildService(BluetoothStateService.class, service).create().startCommand(0, 1);
        }
        connect.findViewById(com.zenvaria.app.roav.bt.R.id.scan_bg_rl).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** Skip on the login screen, then the device screen's scan until it lists the name; heard: a device the radio hears. */
    static Activity scan(String name, BluetoothDevice heard) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a phone with Bluetooth LE, whose user allows what the app asks for
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_skip).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), next.getComponent().getClassName());

        Activity connect = Robolectric.buildActivity(DeviceConnectActivity.class, next).setup().get();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 50 && !shown.contains(name); i++) {
            Thread.sleep(100);
            if (heard != null && BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, heard));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            shown.clear();
            texts(connect.findViewById(com.zenvaria.app.roav.bt.R.id.view_pager), shown);
        }
        assertTrue(shown + "", shown.contains(name));
        return connect;
    }
}
