package com.zenvaria.app.roav.fmplayer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import standin.camera.Camera;
import standin.charger.F1Charger;
import standin.fm.FmTransmitter;
import standin.signin.SignInService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (`mvn -q -Pstart test`, see README): hosts the app in Robolectric the way
 * Android would: the Application from the manifest, then the launcher activity from a launcher
 * intent. It runs the main looper for -Dstart.seconds, follows every activity the app starts,
 * and for each one prints its class and visible texts and saves a PNG under target/screens/.
 * Before the app loads it starts the stand-in server and points the app's address setting at it;
 * -Dstart.devices=F1,F2,F3 puts those stand-in devices (charger, transmitters) in range of the
 * phone's Bluetooth (on, with the permissions the app asks for granted, as a user who allows
 * them). The services the app starts are run as Android would run them (created once, then each
 * start delivered), and bound services are created and bound for real (Robolectric's
 * robolectric.bindRealServices). -Dstart.campaigns=F2:Summer offer,F1:New colours puts campaigns,
 * each for a device model, on the stand-in server; -Dstart.firmware=MODEL:VERSION a firmware of
 * that version for F1, F2 or F3, made by the stand-in's own builder (MODEL:VERSION:bad: one made
 * for another device, which the device refuses). -Dstart.steps then acts as a user would, a step
 * at a time (tap:ID, type:ID:TEXT, touch:ID, press:ID (ID:N: the Nth view with that id),
 * hold:ID:SECONDS, drag:ID:DX,DY (dp), pick:TEXT, wait:SECONDS, back, home, return, launch, at:LAT,LNG, and off:MODEL / on:MODEL,
 * which switch a stand-in device off and on as when the car stops and starts; separated by ";"),
 * showing the screen after each, and the toasts shown in it. The
 * Facebook and Google sign-in screens are answered by the stand-in sign-in service
 * (standin.signin.SignInService), the camera by the stand-in camera (standin.camera.Camera).
 * A singleTask activity that runs, or a singleTop one on top, gets the new intent, as its launch
 * mode asks.
 * Alarms are delivered when their time comes on the run's clock, the app's raw sounds play with
 * the media info a phone reads from them, external storage is mounted, and -Dstart.location=LAT,LNG
 * gives the phone a GPS fix.
 */
public class StartApp {

    static final String LAUNCHER = "com.zenvaria.app.roav.fmplayer.activity.SplashActivity";

    @Test
    public void start() throws Exception {
        String server = standin.server.AppServer.start();
        System.out.println("Server: " + server);
        for (String campaign : System.getProperty("start.campaigns", "").split(",")) {
            String[] item = campaign.split(":", 2);
            if (item.length == 2) {
                String title = item[1].trim();
                String name = title.replace(' ', '_');
                String page = server + "/static/campaign/" + name + ".html";
                standin.server.AppServer.get().addCampaign(deviceType(item[0].trim()), name, title, title, "", page, page);
                System.out.println("Campaign for " + item[0].trim() + ": " + title);
            }
        }
        String[] firmware = System.getProperty("start.firmware", "").split(":");
        if (firmware.length > 1) {
            String model = firmware[0].trim().toUpperCase();
            boolean bad = firmware.length > 2 && firmware[2].equals("bad");
            // a bad file is one made for another device
            byte[] file = model.equals("F1") && !bad ? F1Charger.firmwareZip(firmware[1], 150)
                    : FmTransmitter.firmware(FmTransmitter.Model.valueOf(!bad ? model : model.equals("F2") ? "F3" : "F2"), firmware[1]);
            System.out.println("Firmware: " + standin.server.AppServer.get().addFirmware(deviceType(model), firmware[1], file));
        }
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = new JUnitCore().run(HostedApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (!result.wasSuccessful()) {
            throw new AssertionError("the app stopped with an error");
        }
    }

    /**
     * The device type the app sends for a model: the F1 sends the hardware code that its charger
     * reports.
     */
    static String deviceType(String model) {
        return model.equalsIgnoreCase("F1") ? F1Charger.HARDWARE_CODE : model.toUpperCase();
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen
    public static class HostedApp {

        private final List<ActivityController<?>> reached = new ArrayList<>();
        private final Set<ActivityController<?>> stopped = new HashSet<>();
        private final Map<String, Service> services = new HashMap<>();
        private final List<BluetoothDevice> chargers = new ArrayList<>();
        /** The stand-in devices in range by model, for off and on. */
        private final Map<String, Object> standIns = new HashMap<>();
        private boolean heard;
        /** After the home key, till "return": the app's activities stay stopped. */
        private boolean atHome;
        private int starts;
        private int shown;
        private int toastsPrinted;
        private Intent launch;
        /** The phone's GPS fix, given every second; null while it has none. */
        private Location fix;

        @Test
        @SuppressWarnings("unchecked")
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            // A phone with Bluetooth (classic and LE), switched on.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // Install-time permissions are granted at install, the runtime ones by a user who allows them.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Robolectric decodes no sound: each raw sound gets the length a phone reads from it.
            for (Field raw : R.raw.class.getFields()) {
                int id = raw.getInt(null);
                try (AudioInputStream sound = AudioSystem.getAudioInputStream(new BufferedInputStream(app.getResources().openRawResource(id)))) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                            new ShadowMediaPlayer.MediaInfo((int) (sound.getFrameLength() * 1000 / sound.getFormat().getFrameRate()), 0));
                }
            }
            // Location on, GPS and network, as a phone has it.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            if (!System.getProperty("start.location", "").isEmpty()) {
                moveTo(System.getProperty("start.location"));
            }
            for (String model : System.getProperty("start.devices", "").split(",")) {
                if (model.trim().equalsIgnoreCase("F1")) {
                    F1Charger charger = new F1Charger("E4:5F:01:1A:2B:3C", "ROAV SPECTRUM 2B3C");
                    standIns.put("F1", charger);
                    chargers.add(charger.putInRange(BluetoothAdapter.getDefaultAdapter()));
                    System.out.println("In range: " + chargers.get(0).getName());
                } else if (!model.trim().isEmpty()) {
                    FmTransmitter transmitter = new FmTransmitter(FmTransmitter.Model.valueOf(model.trim().toUpperCase()));
                    standIns.put(model.trim().toUpperCase(), transmitter);
                    System.out.println("In range: " + transmitter.putInRange().getName());
                }
            }
            launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, LAUNCHER);
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(launch);
            runFor(app, Long.getLong("start.seconds", 20));
            printToasts(app);
            for (String step : System.getProperty("start.steps", "").split(";")) {
                if (!step.trim().isEmpty() && (top() != null || step.trim().equals("launch"))) {
                    System.out.println("Step: " + step.trim());
                    int before = shown;
                    runFor(app, act(app, step.trim().split(":", 3)));
                    if (shown == before && top() != null) {
                        show(top(), ++shown);
                    }
                    printToasts(app);
                }
            }
            for (ActivityController<?> controller : reached) {
                Activity activity = controller.get();
                System.out.println("At the end: " + activity.getClass().getSimpleName()
                        + (activity.isFinishing() || activity.isDestroyed() ? " (finished)" : " (open)"));
            }
            if (standIns.get("F1") != null) {
                System.out.println(String.format("At the end: the F1's light colour #%06X", ((F1Charger) standIns.get("F1")).ledColor));
            }
        }

        /**
         * Lets the app run for that many seconds, in step with the clock: starts the services and
         * activities it asks for (the one below a new activity stops, and comes back when the
         * activities over it finish), and lets the radio hear the chargers in range while the
         * phone discovers.
         */
        @SuppressWarnings("unchecked")
        private void runFor(Application app, long seconds) throws Exception {
            for (long step = 0; step < Math.max(1, seconds * 10); step++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                runStartedServices(app);
                boolean discovering = BluetoothAdapter.getDefaultAdapter().isDiscovering();
                if (discovering && !heard) {
                    for (BluetoothDevice charger : chargers) {
                        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, charger));
                    }
                }
                heard = discovering;
                deliverAlarms(app);
                if (fix != null && step % 10 == 0) {
                    fix.setTime(System.currentTimeMillis());
                    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(fix));
                }
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (top() != null && Camera.answer(top().get(), next)) {
                        System.out.println("Photo taken by the stand-in camera");
                        continue;
                    }
                    if (next.getComponent() == null) {
                        System.out.println("Intent without an activity here: " + next);
                        continue;
                    }
                    if (top() != null && SignInService.answer(top().get(), next) != null) {
                        System.out.println("Signed in at the stand-in sign-in service: " + next.getComponent().getShortClassName());
                        continue;
                    }
                    ActivityController<?> task = runningInstance(app, next);
                    if (task != null) {
                        // the running one comes to the top (the activities over it finish) and gets the intent
                        for (ActivityController<?> over : reached.subList(reached.indexOf(task) + 1, reached.size())) {
                            over.get().finish();
                        }
                        task.newIntent(next);
                        continue;
                    }
                    ActivityController<?> below = top();
                    if (below != null && stopped.add(below)) {
                        below.pause().stop();
                    }
                    Class<? extends Activity> type = (Class<? extends Activity>)
                            Class.forName(next.getComponent().getClassName());
                    reached.add(Robolectric.buildActivity(type, next).setup());
                    shadowOf(Looper.getMainLooper()).idle();
                    show(top(), ++shown);
                }
                for (ActivityController<?> controller : reached) {
                    if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                        if (!stopped.remove(controller)) {
                            controller.pause().stop();
                        }
                        controller.destroy();
                    }
                }
                ActivityController<?> top = top();
                if (top != null && !atHome && stopped.remove(top)) {
                    top.restart().resume();
                }
            }
        }

        /** The newest activity that is not finishing. */
        private ActivityController<?> top() {
            for (int i = reached.size() - 1; i >= 0; i--) {
                if (!reached.get(i).get().isFinishing()) {
                    return reached.get(i);
                }
            }
            return null;
        }

        /**
         * The open instance that this intent goes to as its launch mode asks (a singleTask
         * activity that runs, a singleTop one on top), or null.
         */
        private ActivityController<?> runningInstance(Application app, Intent intent) throws Exception {
            int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            if (mode == ActivityInfo.LAUNCH_SINGLE_TOP && top() != null && top().get().getClass().getName().equals(intent.getComponent().getClassName())) {
                return top();
            }
            if (mode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<?> controller : reached) {
                    if (!controller.get().isFinishing() && controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                        return controller;
                    }
                }
            }
            return null;
        }

        /** The newest dialog, if it shows over this activity. */
        private Dialog dialogOn(Activity activity) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && belongsTo(dialog.getContext(), activity) ? dialog : null;
        }

        /** The newest popup window (a spinner's list, a menu) that shows over this activity, if any. */
        private View popupOn(Activity activity) {
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = windows.size() - 1; i >= 0; i--) {
                int type = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).type;
                if (windows.get(i).isShown() && type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW && belongsTo(windows.get(i).getContext(), activity)) {
                    return windows.get(i);
                }
            }
            return null;
        }

        private static boolean belongsTo(Context context, Activity activity) {
            for (; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                if (context == activity) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Does one step of -Dstart.steps as a user would; returns the seconds to run after it.
         * The view named by its id or text is looked up on the foremost window: a popup window or a
         * dialog that shows, else the newest open activity.
         */
        private long act(Application app, String[] step) throws Exception {
            if (step[0].equals("launch")) {
                // the app's icon: as the launcher starts it, an app with activities open comes to the front
                Intent again = new Intent(launch);
                if (top() != null) {
                    again.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                }
                atHome = false;
                app.startActivity(again);
                return 2;
            }
            Activity activity = top().get();
            Dialog dialog = dialogOn(activity);
            View popup = popupOn(activity);
            View window = popup != null ? popup : dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            View view = null;
            if (step[0].equals("pick")) {
                String text = step.length > 2 ? step[1] + ":" + step[2] : step[1];
                view = withText(window, text, true);
                view = view != null ? view : withText(window, text, false);
                if (view == null) {
                    System.out.println("  no view shows " + text + " here");
                    return 0;
                }
            } else if (Arrays.asList("tap", "type", "touch", "press", "drag", "hold").contains(step[0])) {
                int id = app.getResources().getIdentifier(step[1], "id", app.getPackageName());
                id = id != 0 ? id : app.getResources().getIdentifier(step[1], "id", "android");
                // ID:N, the Nth view with that id (tab icons, list rows)
                view = step.length > 2 && Arrays.asList("tap", "touch", "press").contains(step[0]) ? nth(window, id, Integer.parseInt(step[2]), new int[1]) : window.findViewById(id);
                if (view == null) {
                    System.out.println("  no view " + step[1] + " here");
                    return 0;
                }
            }
            switch (step[0]) {
                case "tap":
                    view.performClick();
                    return 2;
                case "type":
                    ((TextView) view).setText(step.length > 2 ? step[2] : "");
                    return 0;
                case "wait":
                    return Long.parseLong(step[1]);
                case "touch":
                case "press":
                case "hold":
                case "pick":
                case "drag": {
                    // a finger down at the view's centre, held a moment (a long press: past the
                    // long-press timeout; hold: that many seconds), or moved in small steps by
                    // DX,DY dp (drag), and up
                    Rect shown = new Rect();
                    if (view.isShown() && !view.getGlobalVisibleRect(shown)) {
                        // scrolled to first, as a user does
                        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    if (!view.isShown() || !view.getGlobalVisibleRect(shown)) {
                        System.out.println("  " + step[1] + " is not on the screen");
                        return 0;
                    }
                    float x = shown.exactCenterX();
                    float y = shown.exactCenterY();
                    long down = SystemClock.uptimeMillis();
                    finger(window, down, MotionEvent.ACTION_DOWN, x, y);
                    if (step[0].equals("drag")) {
                        float density = app.getResources().getDisplayMetrics().density;
                        float dx = Float.parseFloat(step[2].split(",")[0]) * density;
                        float dy = Float.parseFloat(step[2].split(",")[1]) * density;
                        // about 4 dp a move, a move every 16 ms
                        int moves = (int) Math.max(1, Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / (4 * density)));
                        for (int move = 1; move <= moves; move++) {
                            pass(16);
                            finger(window, down, MotionEvent.ACTION_MOVE, x + dx * move / moves, y + dy * move / moves);
                        }
                        x += dx;
                        y += dy;
                    }
                    long hold = step[0].equals("press") ? ViewConfiguration.getLongPressTimeout() + 100
                            : step[0].equals("hold") ? (long) (Double.parseDouble(step[2]) * 1000) : 100;
                    for (long held = 0; held < hold; held += 100) {
                        pass(Math.min(100, hold - held));
                    }
                    finger(window, down, MotionEvent.ACTION_UP, x, y);
                    return 2;
                }
                case "back":
                    long now = SystemClock.uptimeMillis();
                    window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                    return 1;
                case "home":
                    app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                    top().pause().stop();
                    stopped.add(top());
                    atHome = true;
                    return 2;
                case "return":
                    atHome = false;
                    return 2;
                case "at":
                    moveTo(step[1]);
                    return 2;

                case "off":
                case "on": {
                    Object device = standIns.get(step[1].trim().toUpperCase());
                    boolean on = step[0].equals("on");
                    if (device instanceof F1Charger) {
                        ((F1Charger) device).setPowered(on);
                        // a scan hears it only while it is on
                        BluetoothDevice charger = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(((F1Charger) device).address);
                        chargers.remove(charger);
                        if (on) {
                            chargers.add(charger);
                        }
                    } else if (device instanceof FmTransmitter) {
                        ((FmTransmitter) device).setPowered(on);
                    } else {
                        System.out.println("  no stand-in " + step[1] + " in range");
                    }
                    return 2;
                }
                default:
                    System.out.println("  steps are tap:ID, type:ID:TEXT, touch:ID, press:ID, hold:ID:SECONDS, drag:ID:DX,DY, pick:TEXT, wait:SECONDS, back, home, return, launch, at:LAT,LNG, off:MODEL and on:MODEL");
                    return 0;
            }
        }

        /** A finger event of the touch that went down at {@code down}, at x, y of the window. */
        private static void finger(View window, long down, int action, float x, float y) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        }

        /** Lets that many milliseconds pass, on the clock and on the main looper. */
        private static void pass(long millis) throws InterruptedException {
            Thread.sleep(millis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }

        /** Prints the text of each toast shown since the last ones printed. */
        private void printToasts(Application app) {
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (; toastsPrinted < toasts.size(); toastsPrinted++) {
                System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsPrinted)), "text"));
            }
        }

        /** Gives the phone a GPS fix at "LAT,LNG" from now on. */
        private void moveTo(String latLng) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLng.split(",")[0]));
            fix.setLongitude(Double.parseDouble(latLng.split(",")[1]));
            fix.setAccuracy(8);
        }

        /**
         * Delivers each alarm whose time has come on the run's clock as Android does: an explicit
         * broadcast to its receiver only (Robolectric would match it by action), others sent.
         */
        private void deliverAlarms(Application app) throws Exception {
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                if (alarm.getTriggerAtMs() > (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                    continue;
                }
                Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                if (intent != null && intent.getComponent() != null && shadowOf(alarm.operation).isBroadcastIntent()) {
                    alarms.cancel(alarm.operation);
                    ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance()).onReceive(app, intent);
                } else {
                    shadowOf(alarms).fireAlarm(alarm);
                }
            }
        }

        /**
         * Creates each started service once and delivers every start to it; intents of services
         * bound for real are left to the binding.
         */
        @SuppressWarnings("unchecked")
        private void runStartedServices(Application app) throws Exception {
            Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
            Map<ComponentName, ?> bound = ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                ComponentName component = intent.getComponent();
                if (component == null || bound.containsKey(component) || !component.getPackageName().equals(app.getPackageName())) {
                    continue;
                }
                Service service = services.get(component.getClassName());
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create().get();
                    services.put(component.getClassName(), service);
                    System.out.println("Service: " + component.getClassName());
                }
                service.onStartCommand(intent, 0, ++starts);
            }
        }

        private void show(ActivityController<?> controller, int index) throws Exception {
            Activity activity = controller.get();
            Dialog dialog = dialogOn(activity);
            View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            View popup = popupOn(activity);
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            if (popup != null) {
                collect(popup, texts);
            }
            System.out.println("Screen " + index + ": " + activity.getClass().getName());
            System.out.println("  texts: " + texts);
            int width = root.getWidth() > 0 ? root.getWidth() : 360;
            int height = root.getHeight() > 0 ? root.getHeight() : 640;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (popup != null) {
                canvas.translate(((WindowManager.LayoutParams) popup.getLayoutParams()).x, ((WindowManager.LayoutParams) popup.getLayoutParams()).y);
                popup.draw(canvas);
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screen: " + png.getPath());
        }

        /** The Nth view (from 1) with this id below the view, in drawing order; seen counts those passed. */
        private View nth(View view, int id, int n, int[] seen) {
            if (view.getId() == id && ++seen[0] == n) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = nth(((ViewGroup) view).getChildAt(i), id, n, seen);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** The shown view with this text (on the screen, or only when asked), the last drawn where several are. */
        private View withText(View view, String text, boolean onScreen) {
            View found = view instanceof TextView && text.equals(((TextView) view).getText().toString())
                    && view.isShown() && (!onScreen || view.getGlobalVisibleRect(new Rect())) ? view : null;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = withText(((ViewGroup) view).getChildAt(i), text, onScreen);
                    found = child != null ? child : found;
                }
            }
            return found;
        }

        private void collect(View view, List<String> texts) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
