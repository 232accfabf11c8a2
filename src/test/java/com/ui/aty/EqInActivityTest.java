package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotra.comm.CsysMess;
import com.ui.filter.EqList;

import dsp.AudioSet;
import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqInActivityTest {
    @Rule
    public final Phone phone = new Phone();
    private final DspStandIn dsp = DspStandIn.get();

    private static EqList graph(EqInActivity s) {
        return s.findViewById(R.id.eqList);
    }

    /** Gain steps: the 1 kHz band, labelled "1k" under its point, is pressed and stepped up 2 dB. */
    @Test
    public void gainStepsOfALabelledBand() throws Exception {
        MainActivity main = Phone.online();
        EqInActivity screen = Phone.openFrom(main, R.id.m_btn_eq_in);
        EqList g = graph(screen);
        // Tag 17 is the 1 kHz band's label; inEq[17] is the same band.
        TextView label = ((RelativeLayout) screen.findViewById(R.id.rel_fc)).findViewWithTag(17);
        assertEquals("1k", label.getText().toString());
        // The label must be centred on the band's x, within 2 px.
        assertEquals(Finger.x(g, 1000), label.getLeft() + label.getWidth() / 2f, 2);
        // The label must lie at or below the graph's 0 dB line.
        assertTrue(label.getTop() + ((View) label.getParent()).getTop() >= g.getTop() + Finger.y(g, 0));

        // Pressing a band's point selects it and shows the step buttons.
        Finger.press(g, Finger.x(g, 1000), Finger.y(g, 0));
        View add = screen.findViewById(R.id.i_btn_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        add.performClick();
        // Gain is in 0.01 dB, so two 1 dB steps are 200.
        Phone.idleUntil("+2 dB at 1 kHz kept", 3000, () -> dsp.work.inEq[17].gain == 200);
    }

    /** A hold whose gesture is cancelled (a parent takes it over) stops repeating as a lift does. */
    @Test
    public void cancelledHoldStopsRepeating() throws Exception {
        MainActivity main = Phone.startWithModel(0);
        EqInActivity screen = Phone.openFrom(main, R.id.m_btn_eq_in);
        EqList g = graph(screen);
        Finger.press(g, Finger.x(g, 1000), Finger.y(g, 0));
        // Runs offline on the model only; the hold ends with ACTION_CANCEL instead of a lift.
        Finger.hold(screen.findViewById(R.id.i_btn_add), "+2 dB on the screen", () -> CsysMess.Dm.EqList.get("In").get(17).Gain >= 200, MotionEvent.ACTION_CANCEL);
        // At most one more step after the cancel, so repeating must have stopped.
        assertTrue(CsysMess.Dm.EqList.get("In").get(17).Gain <= 300);
    }

    /** Two bands stepped within the send delay are both sent: pressing the second sends the first. */
    @Test
    public void twoBandsSteppedWithinTheDelay() throws Exception {
        MainActivity main = Phone.online();
        EqInActivity screen = Phone.openFrom(main, R.id.m_btn_eq_in);
        EqList g = graph(screen);
        View add = screen.findViewById(R.id.i_btn_add);
        Finger.press(g, Finger.x(g, 1000), Finger.y(g, 0));
        add.performClick();
        // Selecting a second band must send the first band's pending step.
        Finger.press(g, Finger.x(g, 200), Finger.y(g, 0));
        add.performClick();
        // Band 10 is 200 Hz.
        Phone.idleUntil("+1 dB at 1 kHz and 200 Hz kept", 3000, () -> dsp.work.inEq[17].gain == 100 && dsp.work.inEq[10].gain == 100);
    }

    /** Dragging the 200 Hz band down (and sideways) sets its gain only; after a reconnect the graph shows it. */
    @Test
    public void draggingABandSetsItsGain() throws Exception {
        MainActivity main = Phone.online();
        EqInActivity screen = Phone.openFrom(main, R.id.m_btn_eq_in);
        EqList g = graph(screen);
        // The sideways move to 300 Hz must leave Fc unchanged.
        Finger.drag(g, Finger.x(g, 200), Finger.y(g, 0), Finger.x(g, 300), Finger.y(g, -6));
        AudioSet.Band b = dsp.work.inEq[10];
        // 5 units is 0.05 dB, allowed for pixel rounding.
        Phone.idleUntil("-6 dB at 200 Hz kept", 3000, () -> Math.abs(b.gain + 600) <= 5);
        assertEquals(200, b.fc);
        EqInActivity again = Finger.reopenAfterReconnect(main, screen, R.id.i_btn_back, R.id.m_btn_eq_in);
        // The device gain is in 0.01 dB and the graph's gain is in dB.
        assertEquals(b.gain / 100f, graph(again).getMainPeqList()[10].Gain, 0.001);
        Phone.screenshot(again, "eq-in");
    }

    /** Bypass all: every band bypassed and BYPASS shown; pressed again, all on. */
    @Test
    public void bypassAll() throws Exception {
        MainActivity main = Phone.online();
        EqInActivity screen = Phone.openFrom(main, R.id.m_btn_eq_in);
        screen.findViewById(R.id.i_btn_bypass).performClick();
        Phone.idleUntil("all bands bypassed", 3000, () -> Finger.bypassed(dsp.work.inEq, 1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.i_txt_bp).getVisibility());
        screen.findViewById(R.id.i_btn_bypass).performClick();
        Phone.idleUntil("all bands on", 3000, () -> Finger.bypassed(dsp.work.inEq, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.i_txt_bp).getVisibility());
    }

    /** Reset, once confirmed, sets every gain to 0 dB on the device and the graph. */
    @Test
    public void resetAfterConfirm() throws Exception {
        dsp.work.inEq[3].gain = -500;
        dsp.work.inEq[20].gain = 700;
        MainActivity main = Phone.online();
        EqInActivity screen = Phone.openFrom(main, R.id.m_btn_eq_in);
        screen.findViewById(R.id.i_btn_reset).performClick();
        // Reset runs only after the confirm dialog's OK.
        Phone.topDialog().findViewById(R.id.btn_ok).performClick();
        Phone.idleUntil("gains reset", 3000, () -> dsp.work.inEq[3].gain == 0 && dsp.work.inEq[20].gain == 0);
        assertEquals(0, graph(screen).getMainPeqList()[20].Gain, 0);
    }

    /** Back returns 4, Connect 3; the device going away while a bypass is sent shows offline. */
    @Test
    public void backConnectAndOffline() throws Exception {
        // Bypass is the command being sent while the device goes away.
        Phone.backConnectAndOffline(R.id.m_btn_eq_in, R.id.i_btn_back, R.id.i_btn_connect, screen -> screen.findViewById(R.id.i_btn_bypass).performClick());
    }
}
