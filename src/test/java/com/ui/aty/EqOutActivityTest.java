package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cyvotra.comm.CsysMess;
import com.ui.filter.EqList;

import dsp.AudioSet;
import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * Native graphics mode lets the EQ graph really draw, which the screenshot below relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqOutActivityTest {
    @Rule
    public final Phone phone = new Phone();
    private final DspStandIn dsp = DspStandIn.get();

    private static EqList graph(EqOutActivity s) {
        return s.findViewById(R.id.eqList);
    }

    private static int gain(int band) {
        // Gains are kept in hundredths of a dB, so 500 is +5 dB and 1500 is +15 dB.
        return CsysMess.Dm.EqList.get("Out0").get(band).Gain;
    }

    private static void pressBand(EqOutActivity s, double hz, double db) {
        EqList g = graph(s);
        // A press is a drag that does not move, so it selects the band drawn at (hz, db).
        Finger.press(g, Finger.x(g, hz), Finger.y(g, db));
    }

    /** Gain: pressing a band shows +/-; + and - step it by 1 dB, holding + repeats; each change is sent. */
    @Test
    public void gainStepsOfThePressedBand() throws Exception {
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        View add = screen.findViewById(R.id.o_btn_add), dec = screen.findViewById(R.id.o_btn_dec);
        // The + and - buttons stay hidden until a band has been pressed.
        assertEquals(View.INVISIBLE, add.getVisibility());
        pressBand(screen, 500, 0);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.VISIBLE, dec.getVisibility());
        // Two steps up and one down leave +1 dB, which is 100 in hundredths.
        add.performClick();
        add.performClick();
        dec.performClick();
        AudioSet.Band b = dsp.work.out[0].eq[4];
        // Changes go out after a send delay, so the test waits for the device rather than checking
        // at once.
        Phone.idleUntil("+1 dB kept", 3000, () -> b.gain == 100);

        // Holding + repeats the step; the hold ends once the screen reaches +5 dB.
        Finger.hold(add, "+5 dB on the screen", () -> gain(4) >= 500);
        int held = gain(4);
        // One more repeat may land before the lift takes effect, so up to +6 dB is allowed.
        assertTrue(held <= 600);
        Phone.idleUntil("the held gain kept", 3000, () -> b.gain == held);
    }

    /** A hold whose gesture is cancelled (a parent takes it over) stops repeating as a lift does. */
    @Test
    public void cancelledHoldStopsRepeating() throws Exception {
        MainActivity main = Phone.startWithModel(0);
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        pressBand(screen, 500, 0);
        // The gesture ends with ACTION_CANCEL instead of a lift; the gain may pass +2 dB by at
        // most one step.
        Finger.hold(screen.findViewById(R.id.o_btn_add), "+2 dB on the screen", () -> gain(4) >= 200, MotionEvent.ACTION_CANCEL);
        assertTrue(gain(4) <= 300);
    }

    /** Two bands stepped within the send delay are both sent: pressing the second sends the first. */
    @Test
    public void twoBandsSteppedWithinTheDelay() throws Exception {
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        View add = screen.findViewById(R.id.o_btn_add);
        pressBand(screen, 500, 0);
        add.performClick();
        // Pressing a second band while the first band's change is still waiting to be sent must
        // send that first change.
        pressBand(screen, 125, 0);
        add.performClick();
        AudioSet.Band[] eq = dsp.work.out[0].eq;
        // Bands are indexed from 0: 500 Hz is eq[4] (band 5) and 125 Hz is eq[2] (band 3).
        Phone.idleUntil("+1 dB on bands 3 and 5 kept", 3000, () -> eq[4].gain == 100 && eq[2].gain == 100);
    }

    /** Fc and Q steppers act on the pressed band and are sent together; Q 1.41 less two steps is kept as 1.21. */
    @Test
    public void fcAndQSteppers() throws Exception {
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        pressBand(screen, 125, 0);
        // Fc is read before stepping, so the expected value is one 1 Hz step above it.
        int fc = CsysMess.Dm.EqList.get("Out0").get(2).Fc;
        screen.findViewById(R.id.upd_fc).findViewById(R.id.btn_add).performClick();
        screen.findViewById(R.id.upd_q).findViewById(R.id.btn_dec).performClick();
        screen.findViewById(R.id.upd_q).findViewById(R.id.btn_dec).performClick();
        AudioSet.Band b = dsp.work.out[0].eq[2];
        // Q is kept in hundredths with steps of 0.10: 1.41 less two steps is 1.21, kept as 121.
        Phone.idleUntil("Fc +1 Hz and Q 1.21 kept", 3000, () -> b.fc == fc + 1 && b.q == 121);
        assertEquals("1.21", Phone.shown(screen.findViewById(R.id.upd_q)));
    }

    /** Dragging band 5 from 500 Hz, 0 dB to 1 kHz, +6 dB moves its Fc and gain; after a reconnect the graph shows them. */
    @Test
    public void draggingABand() throws Exception {
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        EqList g = graph(screen);
        Finger.drag(g, Finger.x(g, 500), Finger.y(g, 0), Finger.x(g, 1000), Finger.y(g, 6));
        AudioSet.Band b = dsp.work.out[0].eq[4];
        // The drag lands only as closely as pixels allow, so 2 Hz and 0.05 dB of slack are given.
        Phone.idleUntil("1 kHz, +6 dB kept", 3000, () -> Math.abs(b.fc - 1000) <= 2 && Math.abs(b.gain - 600) <= 5);
        EqOutActivity again = Finger.reopenAfterReconnect(main, screen, R.id.o_btn_back, R.id.m_btn_eq_out);
        // The graph holds Gain in dB, so the device's hundredths are divided by 100 for
        // comparison.
        assertEquals(b.fc, graph(again).getMainPeqList()[4].Fc, 0);
        assertEquals(b.gain / 100f, graph(again).getMainPeqList()[4].Gain, 0.001);
        Phone.screenshot(again, "eq-out");
    }

    /** Bypass all: every band of the output is bypassed and BYPASS shows; pressed again, all are back on. */
    @Test
    public void bypassAll() throws Exception {
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        // Selecting Out1 makes the bypass act on CH2 (out[1]) only.
        screen.findViewById(R.id.Out1).performClick();
        screen.findViewById(R.id.o_btn_bypass).performClick();
        Phone.idleUntil("all bands of CH2 bypassed", 3000, () -> Finger.bypassed(dsp.work.out[1].eq, 1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.o_txt_bp).getVisibility());
        // CH1 must be left untouched by CH2's bypass.
        assertTrue(Finger.bypassed(dsp.work.out[0].eq, 0));
        screen.findViewById(R.id.o_btn_bypass).performClick();
        Phone.idleUntil("all bands of CH2 on", 3000, () -> Finger.bypassed(dsp.work.out[1].eq, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.o_txt_bp).getVisibility());
    }

    /** Reset, once confirmed, puts back the model's Fc and Q with 0 dB; the device, the graph and the steppers show them. */
    @Test
    public void resetAfterConfirm() throws Exception {
        // Band 4 (eq[3]) is moved away from its defaults before connecting, so the app reads 300
        // Hz, +6 dB, Q 3.00.
        AudioSet.Band b = dsp.work.out[0].eq[3];
        b.fc = 300;
        b.gain = 600;
        b.q = 300;
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        // The band is pressed where it now sits, which selects it for the steppers.
        pressBand(screen, 300, 6);
        screen.findViewById(R.id.o_btn_reset).performClick();
        Phone.topDialog().findViewById(R.id.btn_ok).performClick();
        // For this model, band 4 resets to 250 Hz and Q 1.41 with 0 dB.
        Phone.idleUntil("band 4 reset", 3000, () -> b.fc == 250 && b.gain == 0 && b.q == 141);
        assertEquals(250, graph(screen).getMainPeqList()[3].Fc, 0);
        assertEquals(0, graph(screen).getMainPeqList()[3].Gain, 0);
        assertEquals("250", Phone.shown(screen.findViewById(R.id.upd_fc)));
        assertEquals("1.41", Phone.shown(screen.findViewById(R.id.upd_q)));
    }

    /** A device with no row in the model table (its product id unknown): a confirmed reset leaves the bands as they are. */
    @Test
    public void resetOfADeviceWithNoModelRow() throws Exception {
        MainActivity main = Phone.startWithModel(0);
        // The product id is changed after connecting and before the screen opens; id 1 has no row
        // in the model table.
        CsysMess.Dm.DevInfo.ProId = 1;
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        int fc = CsysMess.Dm.EqList.get("Out0").get(3).Fc;
        screen.findViewById(R.id.o_btn_reset).performClick();
        Phone.topDialog().findViewById(R.id.btn_ok).performClick();
        // An unchanged Fc shows the confirmed reset did nothing.
        assertEquals(fc, CsysMess.Dm.EqList.get("Out0").get(3).Fc);
    }

    /** Copy: CH1's bands go to CH2 and CH3. */
    @Test
    public void copyToOtherOutputs() throws Exception {
        AudioSet.Band b = dsp.work.out[0].eq[7];
        b.fc = 7000;
        b.gain = -450;
        b.q = 250;
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        screen.findViewById(R.id.o_btn_copy).performClick();
        Dialog d = Phone.topDialog();
        // f_chk_Out0 picks CH1 as the source; the t_chk boxes pick CH2 and CH3 as targets.
        d.findViewById(R.id.f_chk_Out0).findViewById(R.id.btn).performClick();
        d.findViewById(R.id.t_chk_Out1).findViewById(R.id.btn).performClick();
        d.findViewById(R.id.t_chk_Out2).findViewById(R.id.btn).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        // Each target is waited for separately, so a failure names the channel.
        for (int ch : new int[]{1, 2}) {
            AudioSet.Band t = dsp.work.out[ch].eq[7];
            Phone.idleUntil("CH" + (ch + 1) + " has CH1's band 8", 3000, () -> t.fc == 7000 && t.gain == -450 && t.q == 250);
        }
    }

    /** Rule: a band's gain is held within +-15 dB, stepped, held or dragged. */
    @Test
    public void gainIsClampedTo15dB() throws Exception {
        // Bands 3 and 7 start 0.5 dB inside the limits, so a single step already reaches each
        // clamp.
        dsp.work.out[0].eq[2].gain = 1450;
        dsp.work.out[0].eq[6].gain = -1450;
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        View add = screen.findViewById(R.id.o_btn_add), dec = screen.findViewById(R.id.o_btn_dec);
        AudioSet.Band[] eq = dsp.work.out[0].eq;
        pressBand(screen, 125, 14.5);
        // Holding past the limit must stop at exactly +15 dB, never above it.
        Finger.hold(add, "the clamp reached", () -> gain(2) == 1500);
        Phone.idleUntil("+15 dB kept", 3000, () -> eq[2].gain == 1500);
        // 2000 Hz is band 7 (eq[6]).
        pressBand(screen, 2000, -14.5);
        dec.performClick();
        Phone.idleUntil("-15 dB kept", 3000, () -> eq[6].gain == -1500);
        EqList g = graph(screen);
        // Dragging band 5 to y 0, above the +18 dB top of the plot, asks for more than +15 dB and
        // must be clamped.
        Finger.drag(g, Finger.x(g, 500), Finger.y(g, 0), Finger.x(g, 500), 0);
        Phone.idleUntil("+15 dB kept", 3000, () -> eq[4].gain == 1500);
        // Band 3 must still be at the clamp after the changes to the other bands.
        assertEquals(1500, gain(2));
    }

    /** Back returns 4, Connect 3; the device going away while a bypass is sent shows offline. */
    @Test
    public void backConnectAndOffline() throws Exception {
        // A bypass is the send that is in progress when the device goes away.
        Phone.backConnectAndOffline(R.id.m_btn_eq_out, R.id.o_btn_back, R.id.o_btn_connect, screen -> screen.findViewById(R.id.o_btn_bypass).performClick());
    }

    /** Dragging band 5's left Q handle 49 px toward the band raises its Q by 3 (14.7 per 240 px), once. */
    @Test
    public void draggingAQHandle() throws Exception {
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        pressBand(screen, 500, 0);
        EqList g = graph(screen);
        float q = g.getMainPeqList()[4].Q;
        // _recL is private; reflection reads the rectangle of band 5's left Q handle so the drag
        // can start on it.
        Field left = EqList.class.getDeclaredField("_recL");
        left.setAccessible(true);
        RectF h = (RectF) left.get(g);
        // 49 px at 14.7 Q per 240 px gives 49 × 14.7 / 240 ≈ 3.0.
        Finger.drag(g, h.centerX(), h.centerY(), h.centerX() + 49, h.centerY());
        AudioSet.Band b = dsp.work.out[0].eq[4];
        // Q is compared in hundredths with 1 of slack for rounding.
        Phone.idleUntil("Q raised by 3 kept", 3000, () -> Math.abs(b.q - Math.round((q + 3) * 100)) <= 1);
    }

    /** The keypad closed with Back after a digit starts afresh when opened again: 1000 typed is 1000 Hz. */
    @Test
    public void keypadClosedWithBackStartsAfresh() throws Exception {
        MainActivity main = Phone.online();
        EqOutActivity screen = Phone.openFrom(main, R.id.m_btn_eq_out);
        pressBand(screen, 125, 0);
        View fc = screen.findViewById(R.id.upd_fc).findViewById(R.id.btn_text);
        fc.performClick();
        Phone.topDialog().findViewById(R.id.btn_key_5).performClick();
        // After a 5 and Back, reopening must start empty; otherwise typing 1000 would give 51000.
        Phone.topDialog().onBackPressed();
        fc.performClick();
        for (int key : new int[]{R.id.btn_key_1, R.id.btn_key_0, R.id.btn_key_0, R.id.btn_key_0, R.id.btn_key_ok})
            Phone.topDialog().findViewById(key).performClick();
        AudioSet.Band b = dsp.work.out[0].eq[2];
        Phone.idleUntil("1000 Hz kept", 3000, () -> b.fc == 1000);
    }
}
