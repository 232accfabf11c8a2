package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.ui.filter.EqList;

import dsp.AudioSet;
import dsp.DspStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the user's finger does on the filter screens: list rows, the EQ graph, held buttons, reconnecting. */
final class Finger {
    private Finger() {
    }

    /** x on the graph of this frequency (20 Hz at the plot's left edge, three decades across it). */
    static float x(EqList g, double hz) {
        // For example, 200 Hz is one _offsetX right of the plot's left edge, and 20 kHz is three.
        return (float) (g.getTableLeft() + g._offsetX * Math.log10(hz / 20));
    }

    /** y on the graph of this gain (the plot spans +18 dB at the top to -18 dB at the bottom). */
    static float y(EqList g, double db) {
        // h is the plot's height, between its top and bottom margins.
        float h = g.getHeight() - g.getTableTop() - g.getTableBottom();
        // 0 dB lands at top + h/2, +18 dB at the top and -18 dB at the bottom.
        return (float) (g.getTableTop() + h * (18 - db) / 36);
    }

    /** y of the crossover's H (type 1) or L (type 2) handle: one or two handle widths (64 px) under the 0 dB line. */
    static float handleY(EqList g, int type) {
        // type 1 is 64 px under the 0 dB line and type 2 is 128 px.
        return y(g, 0) + 64 * type;
    }

    /** Puts the finger down at (x0, y0), moves it to (x1, y1) and lifts it. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        // All three events share the down time t, so they form one gesture, with the move at +50
        // ms and the lift at +100 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling runs the work the gesture posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(View v, float x, float y) {
        drag(v, x, y, x, y);
    }

    /** Holds the button down past the long-press time until the condition holds, lifts the finger and waits 600 ms. */
    static void hold(View b, String what, BooleanSupplier until) {
        hold(b, what, until, MotionEvent.ACTION_UP);
    }

    /** As hold, the gesture ending with this action: ACTION_CANCEL when a parent takes it over. */
    static void hold(View b, String what, BooleanSupplier until, int end) {
        long t = SystemClock.uptimeMillis();
        // (1, 1) is inside any button of at least 2 px.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling 100 ms past the long-press timeout lets the repeating start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        Phone.idleUntil(what, 15000, until);
        // Keeping down time t makes the end event belong to the same gesture.
        b.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), end, 1, 1, 0));
        // The 600 ms are measured on the wall clock.
        long lifted = System.currentTimeMillis();
        Phone.idleUntil("600 ms after lifting", 5000, () -> System.currentTimeMillis() > lifted + 600);
    }

    /** A hold whose gesture is cancelled: the value shown stops stepping (checked over another 600 ms). */
    static void holdCancelled(View b, String what, BooleanSupplier until, Supplier<String> shown) {
        hold(b, what, until, MotionEvent.ACTION_CANCEL);
        // The value is read right after the hold ends; another 600 ms must leave it unchanged.
        String after = shown.get();
        long t = System.currentTimeMillis();
        Phone.idleUntil("600 ms more", 5000, () -> System.currentTimeMillis() > t + 600);
        assertEquals("still stepping after the cancel", after, shown.get());
    }

    /** Whether every band has this bypass flag. */
    static boolean bypassed(AudioSet.Band[] eq, int flag) {
        // An empty array counts as every band having the flag.
        for (AudioSet.Band b : eq)
            if (b.bypass != flag) return false;
        return true;
    }

    /** Taps this row of the list dialog on top. */
    static void pickRow(int row) {
        // Idling first lets the dialog's list lay out its rows, which getChildAt needs.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = Phone.topDialog().findViewById(R.id.lv);
        lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back to the main screen, disconnect and connect again (every setting is read anew from the device), then
     * the screen is opened again with its main-screen button.
     */
    static <T extends Activity> T reopenAfterReconnect(MainActivity main, Activity screen, int back, int button) throws Exception {
        screen.findViewById(back).performClick();
        Phone.closeTo(main, screen);
        // Connecting again makes the app read every setting anew from the device.
        main.findViewById(R.id.m_btn_connect).performClick();
        Phone.connect(main);
        Phone.enterPassword(DspStandIn.get().password);
        return Phone.openFrom(main, button);
    }
}
