/*
 * Builds a connected F2 transmitter environment for Robolectric tests. The constructor starts the
 * app server, clears static singletons left over from an earlier test, and initialises foreground
 * tracking and the location engine. It then puts the transmitter in range and wires the Bluetooth
 * device manager's connection and ready callbacks into ConnectedManager and BluetoothTransferUtils
 * before creating F2BluetoothStateManager. connect() is meant to follow construction: it links the
 * manager to the device and waits until the FM frequency reaches preferences. The static helpers
 * advance the main looper, send a tap as a down/up pair, and find a showing dialog by the id of a
 * view it holds.
 */
package com.zenvaria.app.roav.fmplayer_f2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nortetia.roav.Waiting;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.notification.LocationNotificationParams;
import com.nortetia.roav.parser.DexLoader;
import com.qc.app.bt.manager.ConnectedManager;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.utils.Foreground;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2ParkTimeAlertManager;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.fm.FmTransmitter;
import standin.server.AppServer;

/**
 * The stand-in F2 in range and connected the way the app joins it: the library's manager built
 * as CustomApplication builds it, its link events handed to ConnectedManager as
 * BluetoothStateService hands them, and F2BluetoothStateManager listening.
 */
final class F2Device {

    /**
     * Tests read this object's state (frequency, firmware version, private fields) to see what the
     * app actually sent.
     */
    final FmTransmitter transmitter = new FmTransmitter(FmTransmitter.Model.F2);
    final BluetoothDevice device;
    final BluetoothDeviceManager manager;

    /**
     * The order below matters: statics are cleared before anything re-creates them, and the
     * manager is configured before build() and before listeners are attached.
     */
    F2Device() throws Exception {
        // before any class that reads a server address is loaded
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The adapter must report enabled, or the manager has no Bluetooth to connect over.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // singletons of an earlier test's application
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        for (Class<?> type : new Class<?>[]{BTManager.class, BluetoothDeviceManager.class}) {
            // BTManager holds its singleton in sManager and BluetoothDeviceManager in sInstance;
            // the ternary picks the field name per class.
            ReflectionHelpers.setStaticField(type, type == BTManager.class ? "sManager" : "sInstance", null);
        }
        ReflectionHelpers.setStaticField(BluetoothDeviceManager.class, "sBluzManager", null);
        for (Class<?> type : new Class<?>[]{F2BluetoothStateManager.class, FrequencyUtils.class, ConnectedManager.class,
                BluetoothTransferUtils.class, CommonPreferenceUtil.class, Foreground.class}) {
            // Each listed class keeps its singleton in a static field named instance.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // as the app's start does: foreground tracking and the location engine
        Foreground.init(app);
        // These notification settings are static and are set before the location engine is
        // initialised below.
        LocationNotificationParams.packageName = app.getPackageName();
        LocationNotificationParams.channelId = "roavcharger";
        LocationNotificationParams.notificationIcon = android.R.drawable.ic_dialog_map;
        LocationNotificationParams.notificationColor = android.R.color.black;
        // With GPS enabled, tests can answer location requests through simulateLocation.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationInstanceManager.getInstance().init(app, DexLoader.getInstance().load(app, "encryptdex"));
        // Nulling this field lets connect() wait for it to become non-null again, which marks the
        // device's FM state as received.
        ReflectionHelpers.setStaticField(F2BluetoothStateManager.class, "frequencyUtils", null);
        ContextUtils.getInstance().setContext(app);
        for (Class<?> type : new Class<?>[]{F2ParkTimeAlertManager.class, FindCarConfigManager.class}) {
            // These two managers keep their singleton in a nested InnerClass holder; a freshly
            // constructed instance replaces the held one, so settings from an earlier test do not
            // carry over.
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(type.getClassLoader(), type.getName() + "$InnerClass"),
                    "instance", ReflectionHelpers.callConstructor(type));
        }
        // This is the BluetoothDevice that connect() later links to.
        device = transmitter.putInRange();
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName(device.getName());
        CommonPreferenceUtil.getIntance(app).setMacAddress(device.getAddress());
        PreferenceUtil.getIntance().init(app, device.getName());
        manager = BluetoothDeviceManager.getInstance(app);
        manager.setDeviceType(3);
        manager.setBluetoothAddressPrefix("c9:3b:01;c9:3b:02;");
        manager.build();
        BluetoothTransferUtils.getInstance(app).setBluetoothDeviceManager(manager);
        // Any state other than 1 marks the transfer utilities disconnected; for example, 1 sets
        // setConnected(true) and 0 sets it to false.
        manager.setOnBluetoothDeviceConnectionStateChangedListener((d, state) -> {
            ConnectedManager.getInstance().setConnectedState(d, state);
            BluetoothTransferUtils.getInstance(app).setConnected(state == 1);
        });
        manager.setOnBluetoothDeviceManagerReadyListener(() -> ConnectedManager.getInstance().setConnectedReady());
        // Created last, once the manager and its listeners are in place.
        F2BluetoothStateManager.getInstance(app);
    }

    /** Connects and waits until the FM sender has reported its state. */
    F2Device connect() throws Exception {
        manager.connect(device);
        // Both conditions must hold. On a second call after a reconnect, both may still hold from
        // the first connection, so the wait can pass at once.
        Waiting.until("the F2 FM state", () -> F2BluetoothStateManager.getFrequencyUtils() != null
                && PreferenceUtil.getIntance().getFrequency() > 0);
        // Returning this lets tests write new F2Device().connect().
        return this;
    }

    static void idle(long millis) {
        // Runs every main-looper task that falls due within the next millis of simulated time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A real touch sequence, rather than performClick, passes through touch listeners. Down
        // and up at (1,1) arrive 50 ms apart, which makes a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The showing dialog that holds a view of this id (with a text if it is a text view), or null. */
    static Dialog showing(int viewId) {
        // The shadow lists every dialog shown during the test, including dismissed ones, so
        // isShowing filters them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.findViewById(viewId) : null;
            // A found TextView counts only when it holds text; for example, an empty message view
            // is skipped. Any other found view counts.
            if (view != null && (!(view instanceof TextView) || ((TextView) view).length() > 0)) {
                return dialog;
            }
        }
        return null;
    }
}
