/*
 * Checks the monitor screen opened from the main screen. Its master gain and mute and its
 * noise-gate threshold and bypass are written to the DSP. Its limiter lights and supply voltage
 * are polled from the DSP while it is open. What the DSP kept is verified by reopening the screen,
 * which reads it again. The second test ends one monitor and checks that only the open one still
 * follows the device.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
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
public class MonitorActivityTest {
    @Rule
    public final Phone phone = new Phone();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the indicator image was created from, as Robolectric records
     * it, so lights compare directly against R.drawable ids.
     */
    private static int light(MonitorActivity monitor, int id) {
        return shadowOf(((ImageView) monitor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Monitor: master gain and mute, noise gate threshold and bypass are kept; limiter lights and voltage follow the device. */
    @Test
    public void settingsAreSentAndLightsAndVoltageFollowTheDevice() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        dsp.work.mainGain = -300;
        dsp.work.ngThd = -80;
        MainActivity main = Phone.online();
        MonitorActivity monitor = Phone.openFrom(main, R.id.m_btn_monitor);
        View master = monitor.findViewById(R.id.gain_Main);
        View ng = monitor.findViewById(R.id.ng);
        // Gain -300 shows as "-3dB" but the gate threshold -80 shows as "-80dB", so the two
        // controls use different scales.
        assertEquals("-3dB", text(master, R.id.lbl_gain));
        assertEquals("-80dB", text(ng, R.id.lbl_gain));
        // The gate button reads OFF here; after the tap below ngBypass is 0 and the reopened
        // screen shows ON.
        assertEquals("OFF", text(ng, R.id.btn_mute));
        assertEquals("12.3v", text(monitor.getWindow().getDecorView(), R.id.lbl_vol));

        // Slider position 50 becomes a master gain of -1000, shown later as "-10dB". Position 20
        // on the gate slider becomes a threshold of -100.
        Phone.slide((SeekBar) master.findViewById(R.id.bar_gain), 50);
        Phone.idleUntil("the master gain kept", 5000, () -> dsp.work.mainGain == -1000);
        master.findViewById(R.id.btn_mute).performClick();
        Phone.idleUntil("the master mute kept", 5000, () -> dsp.work.mainMute == 1);
        Phone.slide((SeekBar) ng.findViewById(R.id.bar_gain), 20);
        Phone.idleUntil("the threshold kept", 5000, () -> dsp.work.ngThd == -100);
        ng.findViewById(R.id.btn_mute).performClick();
        Phone.idleUntil("the gate on", 5000, () -> dsp.work.ngBypass == 0);

        // These change only on the DSP, so the screen can show them only through its polling. The
        // voltage gets a longer wait of 15 seconds.
        dsp.work.out[2].limThrd = -20;
        dsp.voltage = 1111;
        Phone.idleUntil("the limiter light", 5000, () -> light(monitor, R.id.lmt_Out2) == R.drawable.limit_select);
        assertEquals(R.drawable.limit_normal, light(monitor, R.id.lmt_Out1));
        Phone.idleUntil("the new voltage", 15000, () -> text(monitor.getWindow().getDecorView(), R.id.lbl_vol).equals("11.11v"));

        monitor.findViewById(R.id.mt_btn_back).performClick();
        // Back closes the screen with result code 4, which is handed to MainActivity.
        assertEquals(4, Phone.closeTo(main, monitor));
        MonitorActivity again = Phone.openFrom(main, R.id.m_btn_monitor);
        assertEquals("-10dB", text(again.findViewById(R.id.gain_Main), R.id.lbl_gain));
        assertEquals("-100dB", text(again.findViewById(R.id.ng), R.id.lbl_gain));
        assertEquals("ON", text(again.findViewById(R.id.ng), R.id.btn_mute));
        assertEquals(R.drawable.limit_select, light(again, R.id.lmt_Out2));
        Phone.screenshot(again, "monitor");
    }

    /** A closed monitor follows the device no more: its lights stay while the monitor opened again polls. */
    @Test
    public void closedMonitorNoLongerFollowsTheDevice() throws Exception {
        MainActivity main = Phone.online();
        MonitorActivity closed = Phone.openFrom(main, R.id.m_btn_monitor);
        closed.findViewById(R.id.mt_btn_back).performClick();
        Phone.closeTo(main, closed);
        // The first monitor is paused, stopped and destroyed. Afterward its Out2 light stays
        // normal while the new monitor's light turns on.
        Phone.end(closed);
        MonitorActivity monitor = Phone.openFrom(main, R.id.m_btn_monitor);
        DspStandIn.get().work.out[2].limThrd = -20;
        Phone.idleUntil("the limiter light", 5000, () -> light(monitor, R.id.lmt_Out2) == R.drawable.limit_select);
        assertEquals(R.drawable.limit_normal, light(closed, R.id.lmt_Out2));
    }
}
