/*
 * Drives the F3 screens end to end under Robolectric, against an FmTransmitter put in Bluetooth
 * range and a local app server. setUp clears each singleton that the app caches in static fields.
 * It then rebuilds the Bluetooth, transfer, connection-state and location objects in the order the
 * app wires them, so each test starts from a fresh Application. Most tests call connect, which
 * waits until the state manager has stored the device's first answers. They then open screens,
 * click views and poll with await, which pumps the main looper until the device, the stored
 * preferences or the views show the expected result.
 */
package com.zenvaria.app.roav.fmplayer_f3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.location.output.LocationInstanceManager;
import com.nortetia.roav.location.output.MultiLocationService;
import com.nortetia.roav.location.output.notification.LocationNotificationParams;
import com.nortetia.roav.parser.DexLoader;
import com.qc.app.bt.manager.ConnectedManager;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.Foreground;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f3.activity.AboutActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.BaseWebViewActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.CarBatteryMonitorActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.CheckVersionActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.FMUpdateActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.HelpActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.LEDBrightnessActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.OTAUpdateActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.ParkingAlertActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.RecordPictureActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.TimeClockActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.TimeSettingActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.UpdateFailedActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.UpdateSuccessfullyActivity;
import com.zenvaria.app.roav.fmplayer_f3.activity.VoltageExplanationActivity;
import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;
import com.zenvaria.app.roav.fmplayer_f3.config.ChargerState;
import com.zenvaria.app.roav.fmplayer_f3.manager.AppOpenShowDialogManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.F3BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarStateManager;
import com.zenvaria.app.roav.fmplayer_f3.receiver.ParkingTimeReceiver;
import com.zenvaria.app.roav.fmplayer_f3.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.FrequencyPitch;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.fm.FmTransmitter;
import standin.server.AppServer;

/** F3 jobs with the stand-in F3 in range, wired as CustomApplication and BluetoothStateService wire them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class F3JobsTest {

    /**
     * Robolectric's Application for the current test: the context handed to ContextUtils and to
     * the singletons rebuilt in setUp.
     */
    private Application app;
    /**
     * Scans for and links to the device, configured in setUp as the app configures it; tests
     * connect and disconnect through it and ask it for device states.
     */
    private BluetoothDeviceManager manager;
    /**
     * The transmitter the app talks to; tests read its tuned frequency and firmware version to
     * confirm that a command reached it.
     */
    private FmTransmitter transmitter;
    /**
     * The device returned by putInRange; its name keys this test's PreferenceUtil and its address
     * is stored before connecting.
     */
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        // Started first, since the firmware tests register files on it and the help and feedback
        // pages load from its address.
        AppServer.start();
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates a new Application per test, so a context kept from an earlier test
        // would be stale here.
        ContextUtils.getInstance().setContext(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Each static instance cleared here would otherwise carry the previous test's Application,
        // listeners and connection into this one; the getInstance calls below then build fresh
        // ones.
        ReflectionHelpers.setStaticField(BTManager.class, "sManager", null);
        ReflectionHelpers.setStaticField(BluetoothDeviceManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BluetoothDeviceManager.class, "sBluzManager", null);
        ReflectionHelpers.setStaticField(BluetoothTransferUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(ConnectedManager.class, "instance", null);
        ReflectionHelpers.setStaticField(F3BluetoothStateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(F3BluetoothStateManager.class, "frequencyUtils", null);
        ReflectionHelpers.setStaticField(FrequencyUtils.class, "instance", null);
        // the find-car settings of this run's application
        ReflectionHelpers.setStaticField(Class.forName(FindCarConfigManager.class.getName() + "$InnerClass"), "instance",
                ReflectionHelpers.callConstructor(FindCarConfigManager.class));
        // screens of earlier tests stay subscribed to the default bus
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // These singletons are cleared before Foreground.init so that they are built again against
        // the new Application.
        ReflectionHelpers.setStaticField(CommonPreferenceUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(Foreground.class, "instance", null);
        // as the app's start does: foreground tracking and the location engine
        Foreground.init(app);
        // Fills the notification fields of the location engine ahead of its init below; the icon
        // and colour are platform resources.
        LocationNotificationParams.packageName = app.getPackageName();
        LocationNotificationParams.channelId = "roavcharger";
        LocationNotificationParams.notificationIcon = android.R.drawable.ic_dialog_map;
        LocationNotificationParams.notificationColor = android.R.color.black;
        // With GPS enabled in the shadow LocationManager, location requests are accepted and the
        // fixes simulated in the find-car tests reach their listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationInstanceManager.getInstance().init(app, DexLoader.getInstance().load(app, "encryptdex"));
        // CustomApplication.initBluetoothManager
        manager = BluetoothDeviceManager.getInstance(app);
        // The setters come before build, so the manager is built with this type and these address
        // prefixes.
        manager.setDeviceType(3);
        manager.setBluetoothAddressPrefix("c9:3b:01;c9:3b:02;");
        manager.build();
        // The transfer layer shares the manager, and its connected flag is one of the conditions
        // connect waits on.
        final BluetoothTransferUtils transfer = BluetoothTransferUtils.getInstance(app);
        transfer.setBluetoothDeviceManager(manager);
        // BluetoothStateService's listeners
        manager.setOnBluetoothDeviceConnectionStateChangedListener((d, state) -> {
            // State 1 counts as connected; any other state clears the transfer flag, so the flag
            // follows each change.
            ConnectedManager.getInstance().setConnectedState(d, state);
            transfer.setConnected(state == 1);
        });
        manager.setOnBluetoothDeviceManagerReadyListener(() -> ConnectedManager.getInstance().setConnectedReady());
        // Creates the state manager, which after connecting reads the device's states and stores
        // its answers in PreferenceUtil; connect waits on one of them.
        F3BluetoothStateManager.getInstance(app);
        transmitter = new FmTransmitter(FmTransmitter.Model.F3);
        device = transmitter.putInRange();
        // this run's preferences, with no answer of the device in them yet
        PreferenceUtil.getIntance().init(app, device.getName());
        // Brightness 0 is the value before any answer, so connect's wait for 2 can pass only once
        // the device's reply has been stored.
        PreferenceUtil.getIntance().setLedBrightness(0);
    }

    /** Connects as the connect tab does and waits for the state manager's first reads. */
    private void connect() throws InterruptedException {
        // Name and MAC are stored before the manager connects, as the connect tab stores them.
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName(device.getName());
        CommonPreferenceUtil.getIntance(app).setMacAddress(device.getAddress());
        manager.connect(device);
        // Both conditions are needed: the transfer flag comes from the connection listener, while
        // brightness 2 shows that a device answer has been stored, so commands sent afterwards
        // find the link ready.
        await(() -> BluetoothTransferUtils.getInstance(app).isConnected() && PreferenceUtil.getIntance().getLedBrightness() == 2);
    }

    @Test
    public void ledBrightnessReachesTheDeviceAndShowsItsAnswer() throws Exception {
        connect();
        Activity led = Robolectric.setupActivity(LEDBrightnessActivity.class);
        // The level 2 stored by connect shows the medium mark.
        assertEquals(View.VISIBLE, led.findViewById(R.id.medium_iv).getVisibility());
        // Tapping the high row sends the new level to the device.
        led.findViewById(R.id.high_rl).performClick();
        // what the screen shows next comes from the device's own answer
        PreferenceUtil.getIntance().setLedBrightness(0);
        manager.getBluetoothDeviceKeyLightBrightnessState();
        await(() -> PreferenceUtil.getIntance().getLedBrightness() == 3);
        // A new screen reads the stored level, so it shows the device's answer: the high mark and
        // no medium mark.
        led = Robolectric.setupActivity(LEDBrightnessActivity.class);
        assertEquals(View.VISIBLE, led.findViewById(R.id.high_iv).getVisibility());
        assertEquals(View.GONE, led.findViewById(R.id.medium_iv).getVisibility());
    }

    @Test
    public void mainScreenShowsEachTabAndPresetsTuneTheDevice() throws Exception {
        connect();
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Listed in pager order, so tapping tabs[i] must show page i; the FM tab is page 2.
        int[] tabs = {R.id.tab_equipment_rb, R.id.tab_find_car_rb, R.id.tab_fm_rb, R.id.tab_setting_rb, R.id.tab_fm_transmitter_rb};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        main.findViewById(R.id.tab_fm_rb).performClick();
        // fp_collect2 holds the second preset; its text is a frequency such as 88.5, and tapping
        // its layout tunes the transmitter.
        FrequencyPitch pitch = main.findViewById(R.id.fp_collect2);
        String preset = pitch.getText();
        pitch.findViewById(R.id.layout).performClick();
        // The transmitter holds the preset times 1000, so a preset of 88.5 must appear as 88500;
        // rounding absorbs float error.
        await(() -> transmitter.frequency() == Math.round(Float.parseFloat(preset) * 1000));
        TextView shown = main.findViewById(R.id.tv_frequency);
        // The large frequency label then shows the preset's text unchanged.
        assertEquals(preset, shown.getText().toString());

        // a long press opens the fine-tune screen; +0.1 and "set" tune the device and store the preset
        pitch.findViewById(R.id.layout).performLongClick();
        Activity tune = next(FMUpdateActivity.class);
        View up = tune.findViewById(R.id.iv_fm_right);
        // One down and up on the right arrow is a single 0.1 step, which adds 100 to the
        // transmitter's value, e.g. 88500 becomes 88600.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        tune.findViewById(R.id.fm_set_tv).performClick();
        int tuned = Math.round(Float.parseFloat(preset) * 1000) + 100;
        await(() -> transmitter.frequency() == tuned);
        // getPitch2 returns the second preset's stored text, which must now parse to the tuned
        // value.
        assertEquals(tuned, Math.round(Float.parseFloat(PreferenceUtil.getIntance().getPitch2()) * 1000));
    }

    @Test
    public void theEnhancedFmSignalReachesTheDeviceAndItsAnswerIsKept() throws Exception {
        connect();
        // The stored flag starts false, so the wait below can pass only on the device's answer.
        assertEquals(false, PreferenceUtil.getIntance().isFmSignalEnhance());
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_fm_transmitter_rb).performClick();
        // Tapping enhance on the transmitter tab sends the setting to the device.
        main.findViewById(R.id.rb_enhance).performClick();
        // the device answers SIGNAL 5, which the state manager keeps
        await(() -> PreferenceUtil.getIntance().isFmSignalEnhance());
    }

    @Test
    public void theTestTonePlays() throws Exception {
        // Robolectric decodes no audio: the tone is taken as the 1.5 s it lasts
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        connect();
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_fm_rb).performClick();
        // The play view stays hidden until the tone is started by the play button.
        assertEquals(View.GONE, main.findViewById(R.id.play_view).getVisibility());
        main.findViewById(R.id.iv_fm_play).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_view).getVisibility());
        // fragments is the main screen's page list; index 2 is the FM page, whose presenter holds
        // the MediaPlayer that plays the tone.
        List<Fragment> pages = ReflectionHelpers.getField(main, "fragments");
        MediaPlayer tone = ReflectionHelpers.getField(ReflectionHelpers.getField(pages.get(2), "presenter"), "mediaPlayer");
        // The shadow can start the player only because the provider above gives the source a
        // duration; STARTED shows that play reached it.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone).getState());
    }

    @Test
    public void theSettingsHubReachesTheDeviceAndOpensTheLedScreen() throws Exception {
        connect();
        // Waits for the device's auto-play answer, which is on, so that the switch is built from
        // the device's value.
        await(() -> PreferenceUtil.getIntance().isPlayMusicModeOn());
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_setting_rb).performClick();
        CompoundButton autoPlay = main.findViewById(R.id.sb_play_music_mode);
        // The switch shows the stored on state, and clicking it sends off.
        assertEquals(true, autoPlay.isChecked());
        autoPlay.performClick();
        // the stored value is the device's answer
        await(() -> !PreferenceUtil.getIntance().isPlayMusicModeOn());
        // new_setting_rl1 is the row that opens the LED brightness screen.
        main.findViewById(R.id.new_setting_rl1).performClick();
        assertEquals(LEDBrightnessActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackAboutAndHelpOpenTheirPages() throws Exception {
        // Runs without connect, because these pages need no device.
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        main.findViewById(R.id.user_center_feedback).performClick();
        Activity chat = next(BaseWebViewActivity.class);
        String chatUrl = shadowOf((WebView) chat.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The chat link carries query parameters, so only the part before '?' is compared with the
        // server's chat page.
        assertEquals(System.getProperty("roav.server") + "/static/chat.html", chatUrl.substring(0, chatUrl.indexOf('?')));
        main.findViewById(R.id.user_center_about).performClick();
        next(AboutActivity.class);
        // Common issues sits on the settings tab, so that tab is opened first.
        main.findViewById(R.id.tab_setting_rb).performClick();
        main.findViewById(R.id.rl_common_issues).performClick();
        Activity help = next(HelpActivity.class);
        // Help loads the F3 help page from the same server, with no query.
        assertEquals(System.getProperty("roav.server") + "/help/f3_help.html", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void backTwiceExits() {
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only arms the exit; a second press, sent at once, finishes the
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(false, main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(true, main.isFinishing());
    }

    @Test
    public void theParkAlarmIsSetCountsDownAndFires() throws Exception {
        // Runs without connect, because the parking timer needs no device.
        Activity setting = Robolectric.setupActivity(TimeSettingActivity.class);
        // the minute wheel (at 1) dragged up by a row: 2 minutes
        View minutes = setting.findViewById(R.id.minus_picker);
        // The picker is taken to show three rows, so a third of its height is one row.
        float row = minutes.getHeight() / 3f;
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2 * row, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, row, 0));
        setting.findViewById(R.id.set_up_time).performClick();
        Activity clock = next(TimeClockActivity.class);
        TextView left = clock.findViewById(R.id.time_last);
        // The clock counts down from 2:00, so in its first minute it shows 00:01 and some seconds,
        // which the pattern accepts.
        await(() -> left.getText().toString().matches("00:01:[0-5][0-9]"));
        // the alarm of two minutes goes off
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The stored park time is the alarm's trigger time, about 120000 ms ahead, with 2000 ms
        // allowed for the time the test has taken.
        assertEquals((long) PreferenceUtil.getIntance().getParkTime(), alarm.getTriggerAtMs());
        assertEquals(120_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2000);
        // Android hands the alarm's explicit intent to F3's receiver (Robolectric would match it by action)
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ParkingTimeReceiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is run by hand with that intent; the alert screen it starts is polled for
        // because it may not appear at once.
        new ParkingTimeReceiver().onReceive(app, fired);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ParkingAlertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainScreenReconnectsToTheStoredDeviceAndTheConnectTabShowsIt() throws Exception {
        // Stores the address and name with no connect call, so only the main screen's own
        // reconnect can make the tab show the device.
        PreferenceUtil.getIntance().setMacAddress(device.getAddress());
        CommonPreferenceUtil.getIntance(app).setBluetoothDeviceName(device.getName());
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        View connected = main.findViewById(R.id.tv_has_connected);
        // The connected label turns visible once the reconnect completes; the name shown is then
        // the stored one.
        await(() -> connected.getVisibility() == View.VISIBLE);
        assertEquals(device.getName(), ((TextView) main.findViewById(R.id.device_name_tv)).getText().toString());
    }

    @Test
    public void theWeakGpsNoticeTakesAParkingPhotoThatIsShownAndDeleted() throws Exception {
        // Camera permission is granted so that the screen can go straight to the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider keeps the folders of the first application that asked it
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Mounted external storage lets the app create its capture file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class,
                new Intent(app, F3MainActivity.class).putExtra(F3MainActivity.IS_FROM_WEAK_GPS, true)).setup().get();
        // the camera is asked for 2 s after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // A one-element array lets the lambda keep the capture intent, while other results started
        // meanwhile are drained and skipped.
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (started != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                camera[0] = started;
            }
            return camera[0] != null;
        });
        // The camera is handed a FileProvider address whose authority is the package name.
        Uri output = camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName(), output.getAuthority());
        // the camera app writes its picture behind that address
        File stored = FindCarConfigManager.getInstance().getCaptureImageFile();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The address maps to external_cache plus the capture file's name, so a file written there
        // is what the app reads back.
        assertEquals("/external_cache/" + stored.getName(), output.getPath());
        try (OutputStream out = new FileOutputStream(stored)) {
            // A 40 by 30 JPEG is written as the camera's picture so the record screen has
            // something to decode.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK for the capture request makes the main screen open the record
        // screen.
        shadowOf(main).receiveResult(camera[0].intent, Activity.RESULT_OK, null);
        Activity record = next(RecordPictureActivity.class);
        ImageView shown = record.findViewById(R.id.record_picture);
        // The record screen decodes the file into its ImageView; delete then removes the file from
        // storage.
        await(() -> shown.getDrawable() != null);
        record.findViewById(R.id.deleteBtn).performClick();
        assertEquals(false, stored.exists());
    }

    @Test
    public void aDisconnectRecordsTheParkLocationShownOnTheFindCarTab() throws Exception {
        // Fine and coarse location are granted so the find-car tab can request fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        connect();
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_find_car_rb).performClick();
        // Half a second of main-looper time lets the tab finish its set-up before the disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The disconnect is what asks for the park location.
        manager.disconnect(device);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric only records startService calls, so the service is created here and locate
        // feeds it each recorded request.
        MultiLocationService service = Robolectric.buildService(MultiLocationService.class).create().get();
        locate(service);
        // The first fix after the disconnect becomes the parked position, 52.52 north.
        shadowOf(locations).simulateLocation(fix(52.5200));
        await(() -> FindCarConfigManager.getInstance().getParkedLatLang() != null);
        assertEquals(52.52, FindCarConfigManager.getInstance().getParkedLatLang().latitude, 1e-6);
        // walking 0.001 degrees north (111 m = 364 ft, feet being the default unit)
        locate(service);
        // The looper is advanced a second between the two fixes, and locate runs again after the
        // second fix so that the distance is worked out and shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(locations).simulateLocation(fix(52.5210));
        locate(service);
        TextView distance = main.findViewById(R.id.current_distance);
        // The tab shows the walked distance in feet once the second fix is handled, and the
        // find-car state is then normal GPS.
        await(() -> "364 ft".equals(distance.getText().toString()));
        assertEquals(ChargerState.PARKING_FIND_GPS_NORMAL, FindCarStateManager.getInstance().getChargerState());
    }

    @Test
    public void theFindCarTabAsksForLocationAtFirstAndCanBeLeftAtOnce() throws Exception {
        connect();
        // Clearing the shown-dialog flag makes the screen open as if its opening dialog had not
        // been shown yet.
        AppOpenShowDialogManager.getInstance().setHasShowDialog(false);
        F3MainActivity main = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_find_car_rb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // never asked yet: the system prompt, not the settings
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // a screen left before its map's delayed set-up has run
        AppOpenShowDialogManager.getInstance().setHasShowDialog(false);
        ActivityController<F3MainActivity> left = Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup();
        left.get().findViewById(R.id.tab_find_car_rb).performClick();
        // The screen is paused, stopped and destroyed at once and the looper then run, so the
        // delayed set-up fires after destroy; the test passes if nothing throws.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Builds a GPS fix at the given latitude with a fixed longitude and 8 m accuracy, stamped with
     * the current wall-clock and elapsed time so that it counts as fresh.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.40);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Hands the location requests the app has started to the location service, as Android does. */
    private void locate(MultiLocationService service) {
        Intent request;
        // getNextStartedService removes each recorded start; only those aimed at
        // MultiLocationService are handed to it, with start id 1.
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            if (MultiLocationService.class.getName().equals(request.getComponent().getClassName())) {
                service.onStartCommand(request, 0, 1);
            }
        }
        // A short idle lets the service's requests reach the LocationManager before a fix is
        // simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theBatteryMonitorShowsTheDeviceVoltageAndItsHealthRowExplainsIt() throws Exception {
        connect();
        Activity monitor = Robolectric.setupActivity(CarBatteryMonitorActivity.class);
        TextView level = monitor.findViewById(R.id.voltage_level);
        // The label waits for the device's voltage reading, shown with one decimal and a V.
        await(() -> "12.5V".equals(level.getText().toString()));
        monitor.findViewById(R.id.health_container).performClick();
        Intent explain = shadowOf(app).getNextStartedActivity();
        assertEquals(VoltageExplanationActivity.class.getName(), explain.getComponent().getClassName());
        // The explanation screen gets the same voltage as a float extra; 0 is returned when it is
        // missing.
        assertEquals(12.5f, explain.getFloatExtra(VoltageExplanationActivity.VOLTAGE_LEVEL, 0), 0.01f);
    }

    @Test
    public void theSnStartsTheFirmwareCheckAndTheUpdateReachesTheSuccessScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server offers 1.3.8 for the F3 device type, built as F3 firmware, so the device can
        // accept it.
        AppServer.get().addFirmware(AppConfig.getF3DeviceType(), "1.3.8", FmTransmitter.firmware(FmTransmitter.Model.F3, "1.3.8"));
        // The main screen is set up before connecting, so it is there when the device's SN
        // arrives.
        Robolectric.buildActivity(F3MainActivity.class, new Intent(app, F3MainActivity.class)).setup();
        connect();
        // the device's SN event runs the check; the server offers 1.3.8 for the device's 1.3.7
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_now_tv) != null);
        // Update now in the dialog opens the version check screen, which shows the offered
        // version.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_now_tv).performClick();
        Activity check = next(CheckVersionActivity.class);
        assertEquals("1.3.8", ((TextView) check.findViewById(R.id.tv_version)).getText().toString());
        check.findViewById(R.id.tv_btn).performClick();
        // Continuing from the check screen opens the OTA screen, which runs the upload.
        next(OTAUpdateActivity.class);
        // one update screen, though both storage permissions answer
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        // The upload ends on the success screen, and the transmitter then reports the new version.
        awaitActivity(UpdateSuccessfullyActivity.class);
        await(() -> "1.3.8".equals(transmitter.firmwareVersion()));
    }

    @Test
    public void anUploadTheDeviceRefusesReachesTheFailureScreen() throws Exception {
        // firmware made for an F2, offered as the F3's
        String url = AppServer.get().addFirmware("F3 test", "1.3.9", FmTransmitter.firmware(FmTransmitter.Model.F2, "1.3.9"));
        connect();
        OtaUpdateInfo info = new OtaUpdateInfo();
        info.setApkUrl(url);
        info.setAppName("roav_ota");
        info.setVersionName("1.3.9");
        // UPDATE_INFO carries the download URL and version, and the screen starts the upload on
        // set-up.
        Robolectric.buildActivity(OTAUpdateActivity.class, new Intent(app, OTAUpdateActivity.class).putExtra("UPDATE_INFO", info)).setup();
        Intent failed = awaitActivity(UpdateFailedActivity.class);
        // ERROR_FW_MISMATCH holds 2 for this refusal, and the device keeps its 1.3.7.
        assertEquals(2, failed.getIntExtra("ERROR_FW_MISMATCH", 0));
        assertEquals("1.3.7", transmitter.firmwareVersion());
    }

    /** Starts the activity the app started last, which must be of the given class. */
    private Activity next(Class<? extends Activity> type) {
        // The intent is taken off Robolectric's queue, so each call sees the next one; if nothing
        // was started the call fails on the null intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume so that the screen's own code runs at once.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private Intent awaitActivity(Class<? extends Activity> type) throws InterruptedException {
        // Other activities started meanwhile are drained and dropped, and the loop stops at the
        // first match.
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        // The match is set up so that its own work runs, and its intent is returned so callers can
        // check extras.
        Robolectric.buildActivity(type, started[0]).setup();
        return started[0];
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and then sleeping 10 ms, about 5 s, give both
        // posted UI work and other threads time to finish.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // fail throws, so a condition that is never met ends the test.
        fail("timed out");
    }
}
