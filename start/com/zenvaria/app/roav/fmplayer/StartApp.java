package com.zenvaria.app.roav.fmplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * robolectric.bindRealServices). -Dstart.firmware=MODEL:VERSION puts a firmware of that version
 * for F1, F2 or F3 on the server, made by the stand-in's own builder (MODEL:VERSION:bad: one made
 * for another device, which the device refuses). -Dstart.steps then acts as a user would, a step
 * at a time (tap:ID, type:ID:TEXT, wait:SECONDS, back, home, return, and off:MODEL / on:MODEL,
 * which switch a stand-in device off and on as when the car stops and starts; separated by ";"),
 * showing the screen after each. The Facebook and Google sign-in screens are answered by the
 * stand-in sign-in service (standin.signin.SignInService).
 */
public class StartApp {

    static final String APPLICATION = "com.zenvaria.app.roav.fmplayer.CustomApplication";
    static final String LAUNCHER = "com.zenvaria.app.roav.fmplayer.activity.SplashActivity";

    @Test
    public void start() throws Exception {
        for (String name : new String[]{APPLICATION, LAUNCHER}) {
            try {
                Class.forName(name, false, StartApp.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println(name + " does not compile yet (see the excludes in pom.xml): nothing to start.");
                return;
            }
        }
        System.out.println("Server: " + standin.server.AppServer.start());
        String[] firmware = System.getProperty("start.firmware", "").split(":");
        if (firmware.length > 1) {
            String model = firmware[0].trim().toUpperCase();
            boolean bad = firmware.length > 2 && firmware[2].equals("bad");
            // a bad file is one made for another device; the F1 check asks by the charger's hardware code
            byte[] file = model.equals("F1") && !bad ? F1Charger.firmwareZip(firmware[1], 150)
                    : FmTransmitter.firmware(FmTransmitter.Model.valueOf(!bad ? model : model.equals("F2") ? "F3" : "F2"), firmware[1]);
            System.out.println("Firmware: " + standin.server.AppServer.get().addFirmware(model.equals("F1") ? "A1" : model, firmware[1], file));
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

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, LAUNCHER);
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(launch);
            runFor(app, Long.getLong("start.seconds", 20));
            for (String step : System.getProperty("start.steps", "").split(";")) {
                if (!step.trim().isEmpty() && top() != null) {
                    System.out.println("Step: " + step.trim());
                    int before = shown;
                    runFor(app, act(app, step.trim().split(":", 3)));
                    if (shown == before && top() != null) {
                        show(top(), ++shown);
                    }
                }
            }
            for (ActivityController<?> controller : reached) {
                Activity activity = controller.get();
                System.out.println("At the end: " + activity.getClass().getSimpleName()
                        + (activity.isFinishing() || activity.isDestroyed() ? " (finished)" : " (open)"));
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
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() == null) {
                        System.out.println("Intent without an activity here: " + next);
                        continue;
                    }
                    if (top() != null && SignInService.answer(top().get(), next) != null) {
                        System.out.println("Signed in at the stand-in sign-in service: " + next.getComponent().getShortClassName());
                        continue;
                    }
                    ActivityController<?> below = top();
                    if (below != null) {
                        below.pause().stop();
                        stopped.add(below);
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

        /** The newest dialog, if it shows over this activity. */
        private Dialog dialogOn(Activity activity) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                for (Context context = dialog.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                    if (context == activity) {
                        return dialog;
                    }
                }
            }
            return null;
        }

        /**
         * Does one step of -Dstart.steps as a user would; returns the seconds to run after it.
         * The view named by its id is looked up on the foremost window: a dialog that shows, else
         * the newest open activity.
         */
        private long act(Application app, String[] step) {
            Activity activity = top().get();
            Dialog dialog = dialogOn(activity);
            View window = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            View view = null;
            if (step[0].equals("tap") || step[0].equals("type")) {
                int id = app.getResources().getIdentifier(step[1], "id", app.getPackageName());
                view = window.findViewById(id != 0 ? id : app.getResources().getIdentifier(step[1], "id", "android"));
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
                case "back":
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        activity.onBackPressed();
                    }
                    return 2;
                case "home":
                    app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                    top().pause().stop();
                    stopped.add(top());
                    atHome = true;
                    return 2;
                case "return":
                    atHome = false;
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
                    System.out.println("  steps are tap:ID, type:ID:TEXT, wait:SECONDS, back, home, return, off:MODEL and on:MODEL");
                    return 0;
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
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("Screen " + index + ": " + activity.getClass().getName());
            System.out.println("  texts: " + texts);
            int width = root.getWidth() > 0 ? root.getWidth() : 320;
            int height = root.getHeight() > 0 ? root.getHeight() : 470;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screen: " + png.getPath());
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
