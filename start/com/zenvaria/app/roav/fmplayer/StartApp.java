package com.zenvaria.app.roav.fmplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.charger.F1Charger;
import standin.fm.FmTransmitter;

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
 * robolectric.bindRealServices).
 */
public class StartApp {

    static final String APPLICATION = "com.zenvaria.app.roav.fmplayer.CustomApplication";
    static final String LAUNCHER = "com.zenvaria.app.roav.fmplayer.activity.SplashActivity";

    @Test
    public void start() {
        for (String name : new String[]{APPLICATION, LAUNCHER}) {
            try {
                Class.forName(name, false, StartApp.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println(name + " does not compile yet (see the excludes in pom.xml): nothing to start.");
                return;
            }
        }
        System.out.println("Server: " + standin.server.AppServer.start());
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

        private final List<Activity> reached = new ArrayList<>();
        private final Map<String, Service> services = new HashMap<>();
        private int starts;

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
                    System.out.println("In range: " + new F1Charger("E4:5F:01:1A:2B:3C", "ROAV SPECTRUM 2B3C").putInRange(BluetoothAdapter.getDefaultAdapter()).getName());
                } else if (!model.trim().isEmpty()) {
                    System.out.println("In range: " + new FmTransmitter(FmTransmitter.Model.valueOf(model.trim().toUpperCase())).putInRange().getName());
                }
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, LAUNCHER);
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(launch);
            long seconds = Long.getLong("start.seconds", 20);
            for (long step = 0; step < seconds * 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                runStartedServices(app);
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() == null) {
                        System.out.println("Intent without an activity here: " + next);
                        continue;
                    }
                    Class<? extends Activity> type = (Class<? extends Activity>)
                            Class.forName(next.getComponent().getClassName());
                    Activity activity = Robolectric.buildActivity(type, next).setup().get();
                    reached.add(activity);
                    shadowOf(Looper.getMainLooper()).idle();
                    show(activity, reached.size());
                }
            }
            for (Activity activity : reached) {
                System.out.println("At the end: " + activity.getClass().getSimpleName()
                        + (activity.isFinishing() || activity.isDestroyed() ? " (finished)" : " (open)"));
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

        private void show(Activity activity, int index) throws Exception {
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("Activity " + index + ": " + activity.getClass().getName());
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
