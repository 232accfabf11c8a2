/*
 * Tests the delay screen, where each output's item is found by its tag, such as Out1, inside ll_d,
 * and its delay is read from the label text. The device keeps delays in hundredths of a
 * millisecond, so 101 is 1.01 ms. The unit list changes how every label shows that value: mm
 * first, row 1 ms and row 2 inch.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DelayActivityTest {
    @Rule
    public final Phone phone = new Phone();

    private static View item(DelayActivity delay, String out) {
        return delay.findViewById(R.id.ll_d).findViewWithTag(out);
    }

    private static String shown(DelayActivity delay, String out) {
        return ((TextView) item(delay, out).findViewById(R.id.lbl_delay)).getText().toString();
    }

    private static void unit(DelayActivity delay, int row) {
        delay.findViewById(R.id.d_btn_unit).performClick();
        Finger.pickRow(row);
    }

    /** Delay: the unit switches every item; +, + held and the slider change delays the device keeps. */
    @Test
    public void delaysAreSentAndKeptInEveryUnit() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        dsp.work.out[1].delay = 101;
        MainActivity main = Phone.online();
        DelayActivity delay = Phone.openFrom(main, R.id.m_btn_delay);
        // 101 hundredths shows as 346.4mm, at 3.43 mm per hundredth: 101 × 3.43 = 346.43.
        assertEquals("346.4mm", shown(delay, "Out1"));

        unit(delay, 1);
        assertEquals("Measure:ms", ((TextView) delay.findViewById(R.id.d_btn_unit)).getText().toString());
        assertEquals("1.010ms", shown(delay, "Out1"));
        assertEquals("0.000ms", shown(delay, "Out0"));

        // Each + adds one hundredth, so two presses take 101 to 103.
        item(delay, "Out1").findViewById(R.id.d_btn_add).performClick();
        item(delay, "Out1").findViewById(R.id.d_btn_add).performClick();
        Phone.idleUntil("the device keeps 1.03 ms", 5000, () -> dsp.work.out[1].delay == 103);

        View add = item(delay, "Out0").findViewById(R.id.d_btn_add);
        add.performLongClick();
        // The long click starts repeating and ACTION_UP stops it; the value shown then, times 100,
        // must be what the device keeps.
        Phone.idleUntil("held up to 0.05 ms", 5000, () -> Double.parseDouble(shown(delay, "Out0").replace("ms", "")) >= 0.05);
        add.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        long held = Math.round(Double.parseDouble(shown(delay, "Out0").replace("ms", "")) * 100);
        Phone.idleUntil("the device keeps the held delay", 5000, () -> dsp.work.out[0].delay == held);

        Phone.slide((SeekBar) item(delay, "Out3").findViewById(R.id.bar_delay), 3425);
        assertEquals("1.000ms", shown(delay, "Out3"));
        Phone.idleUntil("the device keeps the slider's 1 ms", 5000, () -> dsp.work.out[3].delay == 100);

        delay.findViewById(R.id.d_btn_back).performClick();
        // Back ends the screen with result code 4 for MainActivity.
        assertEquals(4, Phone.closeTo(main, delay));
        DelayActivity again = Phone.openFrom(main, R.id.m_btn_delay);
        // Reopened in mm: 103 shows as 353.3mm and 100 as 343.0mm; in inches, 100 shows as 13.50.
        assertEquals("353.3mm", shown(again, "Out1"));
        assertEquals("343.0mm", shown(again, "Out3"));
        unit(again, 2);
        assertEquals("13.50inch", shown(again, "Out3"));
        Phone.screenshot(again, "delay");
    }

    /** Rule: the slider let go on a whole millimetre stays there: 343.0 mm, 1 ms. */
    @Test
    public void sliderOnAWholeMillimetreStaysThere() throws Exception {
        MainActivity main = Phone.online();
        DelayActivity delay = Phone.openFrom(main, R.id.m_btn_delay);
        // Slider position 3430 ends at 100 hundredths, the same as 3425 in the other test, and
        // here the label must read exactly 343.0mm.
        Phone.slide((SeekBar) item(delay, "Out2").findViewById(R.id.bar_delay), 3430);
        assertEquals("343.0mm", shown(delay, "Out2"));
        Phone.idleUntil("the device keeps 1 ms", 5000, () -> DspStandIn.get().work.out[2].delay == 100);
    }
}
