package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.ixreno.BleOpt;

import dsp.DspStandIn;

import org.robolectric.Robolectric;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The phone the app runs in: a user who allowed Bluetooth and location, the DSP in the car, and a
 * screen to look at. As a rule of each test it starts fresh and closes the app's screens after it.
 */
public final class Phone extends ExternalResource {
    /**
     * Every screen a test opened, oldest first. The list is static, so after() must empty it for
     * the next test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        setUp();
    }

    @Override
    protected void after() {
        // Newest first, so the screens on top close before MainActivity under them.
        for (int i = screens.size() - 1; i >= 0; i--)
            screens.get(i).pause().stop().destroy();
        screens.clear();
        // Set to null in setUp; shut down only when the test created one.
        if (CsysMess.Bo != null)
            CsysMess.Bo.ShutDown();
    }

    /** Opens a screen of the app with this intent, as Android starts it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the start-up callbacks; window focus is reported separately below.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        c.windowFocusChanged(true);
        return c.get();
    }

    /** Presses a button of the main screen and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openFrom(MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        // The intent is consumed here, so a later call sees the next started screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        // The screen is built from that very intent so its extras reach it. T is whatever the
        // caller expects, unchecked.
        return open((Class<T>) Class.forName(started.getComponent().getClassName()), started);
    }

    /** The screen closed with its result: MainActivity gets it as Android hands it back. */
    public static int closeTo(MainActivity main, Activity screen) {
        int code = shadowOf(screen).getResultCode();
        // An intent for the screen's class matches the one MainActivity started, so its result
        // callback gets the code.
        shadowOf(main).receiveResult(new Intent(screen, screen.getClass()), code, null);
        // Runs what MainActivity posts while handling the result, before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }

    /** Android ends the finished screen: it is paused, stopped and destroyed. */
    public static void end(Activity screen) {
        for (ActivityController<?> c : screens)
            if (c.get() == screen) {
                // Removed and returned at once: after() won't destroy it twice, and the loop stops
                // before the list changes under it.
                c.pause().stop().destroy();
                screens.remove(c);
                return;
            }
    }

    /** A fresh phone: the app's static state cleared, the DSP powered on, Bluetooth and location allowed. */
    private static void setUp() throws Exception {
        // App state lives in statics shared by every test in the JVM, so it is replaced before
        // each test.
        CsysMess.Dm = new DevMess();
        CsysMess.Bo = null;
        CsysMess.Ble = null;
        CsysMess.BleMac = "";
        // A private static field, reached by reflection and set true.
        Field first = MainActivity.class.getDeclaredField("_isIniti");
        first.setAccessible(true);
        first.set(null, true);
        DspStandIn.get().reset();
        allowBluetoothAndLocation();
    }

    public static void allowBluetoothAndLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both the location and the Bluetooth scan and connect permissions, so whichever
        // the app asks for is granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** Runs the main looper until the condition holds; the app's writer thread and timers run meanwhile. */
    public static void idleUntil(String what, long ms, BooleanSupplier done) {
        // Uses the wall clock, since the writer thread and timers run in real time, outside the
        // idled main looper.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // fail throws, which ends the loop. The condition is checked after each idle and
            // before the deadline.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // A short sleep lets the other threads reach their next step.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts MainActivity as Android does, in a fresh phone; it shows the model list. */
    public static MainActivity start() {
        return open(MainActivity.class, null);
    }

    /** Starts the app and picks the model at this row of the model list. */
    public static MainActivity startWithModel(int row) {
        MainActivity main = start();
        pickModel(row);
        return main;
    }

    /** Taps the model at this row of the model list; the list closes and the main screen has the focus. */
    public static void pickModel(int row) {
        ListView models = topDialog().findViewById(R.id.lv);
        // No item view is passed; the row serves as both position and id.
        models.performItemClick(null, row, row);
        // Assumes MainActivity was the first screen opened. It gets focus back once the list
        // closes.
        screens.get(0).windowFocusChanged(true);
    }

    /** Connect button, scan dialog, tap "Car Music": returns once every setting is read and the password is asked. */
    public static void connect(MainActivity main) {
        main.findViewById(R.id.m_btn_connect).performClick();
        idleUntil("the scan lists the DSP", 5000, () -> {
            // While scanning, no dialog, or one without a list, may be on top.
            ListView lv = topDialog() == null ? null : topDialog().findViewById(R.id.lv);
            return lv != null && lv.getAdapter().getCount() > 0;
        });
        ListView found = topDialog().findViewById(R.id.lv);
        // The first device listed is the one tapped.
        found.performItemClick(null, 0, 0);
        // The password dialog is recognised by its OK button.
        idleUntil("the password dialog", 20000, () -> topDialog() != null && topDialog().findViewById(R.id.pw_btn_ok) != null);
    }

    /** Types the password in the password dialog and presses OK. */
    public static void enterPassword(String pw) {
        Dialog d = topDialog();
        ((EditText) d.findViewById(R.id.tv_oldpw)).setText(pw);
        d.findViewById(R.id.pw_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app started with the first model, connected to the DSP and logged in. */
    public static MainActivity online() throws Exception {
        MainActivity main = startWithModel(0);
        connect(main);
        enterPassword(DspStandIn.get().password);
        return main;
    }

    /**
     * Back returns 4; with the DSP gone, what send does on the reopened screen ends with offline on
     * its connect button, which returns 3.
     */
    public static void backConnectAndOffline(int button, int back, int connect, Consumer<Activity> send) throws Exception {
        MainActivity main = online();
        Activity first = openFrom(main, button);
        first.findViewById(back).performClick();
        assertEquals(4, closeTo(main, first));

        Activity screen = openFrom(main, button);
        // The DSP leaves before send, so whatever send causes goes unanswered.
        DspStandIn.get().inRange = false;
        send.accept(screen);
        idleUntil("offline shown", 20000, () -> background(screen.findViewById(connect)) == R.drawable.btn_style_offline);
        screen.findViewById(connect).performClick();
        assertEquals(3, closeTo(main, screen));
    }

    /** The drawable resource the view's background was made from. */
    public static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** What the app's device link calls back, with replies or offline. */
    public static List<Object> listeners() throws Exception {
        List<Object> all = new ArrayList<>();
        // Both private static lists of BleOpt are read by reflection and joined.
        for (String list : new String[] {"mCallbackListeners", "mOffLineListeners"}) {
            Field f = BleOpt.class.getDeclaredField(list);
            f.setAccessible(true);
            all.addAll((List<?>) f.get(null));
        }
        return all;
    }

    /** The value an UpDowText stepper shows. */
    public static String shown(View stepper) {
        return ((Button) stepper.findViewById(R.id.btn_text)).getText().toString();
    }

    /** Moves the slider to this progress as the user's finger does (fromUser). */
    public static void slide(SeekBar bar, int progress) throws Exception {
        Method m = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        m.setAccessible(true);
        // fromUser is true, as a finger gives it; animate is false, so progress is set at once.
        // setProgress would report fromUser false.
        m.invoke(bar, progress, true, false);
    }

    public static Dialog topDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; then null is returned, as when none was
        // shown.
        return d != null && d.isShowing() ? d : null;
    }

    /** Saves what is on screen, the activity window and the dialogs shown on top of it, as target/NAME.png. */
    public static File screenshot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // The window must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        root.draw(c);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View v = d.getWindow().getDecorView();
            c.save();
            // Each shown dialog is drawn centred over the window.
            c.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
            v.draw(c);
            c.restore();
        }
        // The target directory must already exist, or opening the file throws.
        File f = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
