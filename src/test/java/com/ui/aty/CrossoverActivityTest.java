/*
 * Tests the crossover screen against the per-output state in DspStandIn.get().work.out, where each
 * output has a high and a low pass frequency, type and bypass. A test may set that state before
 * Phone.online(), then opens the screen from MainActivity and acts through buttons, list picks,
 * the graph or the copy dialog. It then waits with Phone.idleUntil for the device to hold the
 * result, since changes are sent after a short delay. Finger turns frequencies into graph x
 * positions and gives each handle's height.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;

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
public class CrossoverActivityTest {
    @Rule
    public final Phone phone = new Phone();
    private final DspStandIn dsp = DspStandIn.get();

    private static String text(CrossoverActivity s, int id) {
        return ((Button) s.findViewById(id)).getText().toString();
    }

    private static EqList graph(CrossoverActivity s) {
        return s.findViewById(R.id.eqList);
    }

    /** Type list: BW-24 for the high pass, OFF for the low pass; the device keeps them and the buttons show them. */
    @Test
    public void filterTypesFromTheList() throws Exception {
        // The low pass starts enabled, so picking OFF has something to change.
        dsp.work.out[0].lpBypass = 0;
        MainActivity main = Phone.online();
        CrossoverActivity screen = Phone.openFrom(main, R.id.m_btn_corssover);
        screen.findViewById(R.id.c_btn_htype).performClick();
        // Row 4 of the high pass list is BW-24, kept by the device as hpType 3; row 0 of the low
        // pass list is OFF, kept as lpBypass 1.
        Finger.pickRow(4);
        screen.findViewById(R.id.c_btn_ltype).performClick();
        Finger.pickRow(0);
        Phone.idleUntil("the device keeps both", 3000, () -> dsp.work.out[0].hpType == 3 && dsp.work.out[0].lpBypass == 1);
        assertEquals(0, dsp.work.out[0].hpBypass);
        assertEquals("BW-24", text(screen, R.id.c_btn_htype));
        assertEquals("OFF", text(screen, R.id.c_btn_ltype));
    }

    /** Steppers: on the selected output, + on the high pass and - on the low pass are each sent after the short delay. */
    @Test
    public void frequencySteppersOfTheSelectedOutput() throws Exception {
        MainActivity main = Phone.online();
        CrossoverActivity screen = Phone.openFrom(main, R.id.m_btn_corssover);
        screen.findViewById(R.id.Out2).performClick();
        screen.findViewById(R.id.upd_hfc).findViewById(R.id.btn_add).performClick();
        // Each press moves 1 Hz: + takes the high pass from 20 to 21, and - takes the low pass
        // from 20000 to 19999.
        Phone.idleUntil("high pass 21 Hz on Out2", 3000, () -> dsp.work.out[2].hpFc == 21);
        screen.findViewById(R.id.upd_lfc).findViewById(R.id.btn_dec).performClick();
        Phone.idleUntil("low pass 19999 Hz on Out2", 3000, () -> dsp.work.out[2].lpFc == 19999);
        // Out0 still at 20 Hz shows the step went only to the selected output.
        assertEquals(20, dsp.work.out[0].hpFc);
    }

    /** A step goes to the output it was made on, though another output is picked before the delay ends. */
    @Test
    public void stepThenAnotherOutputWithinTheDelay() throws Exception {
        MainActivity main = Phone.online();
        CrossoverActivity screen = Phone.openFrom(main, R.id.m_btn_corssover);
        screen.findViewById(R.id.upd_hfc).findViewById(R.id.btn_add).performClick();
        screen.findViewById(R.id.Out1).performClick();
        Phone.idleUntil("high pass 21 Hz on Out0", 3000, () -> dsp.work.out[0].hpFc == 21);
        // Out1, picked before the pending send fired, keeps its 20 Hz.
        assertEquals(20, dsp.work.out[1].hpFc);
    }

    /** Graph: dragging H to 100 Hz and L to 5 kHz sets the frequencies; after a reconnect the steppers and graph show them. */
    @Test
    public void draggingTheHandles() throws Exception {
        dsp.work.out[0].hpBypass = 0;
        dsp.work.out[0].lpBypass = 0;
        MainActivity main = Phone.online();
        CrossoverActivity screen = Phone.openFrom(main, R.id.m_btn_corssover);
        EqList g = graph(screen);
        // Handle 1 is the high pass and handle 2 the low pass; each drag keeps the handle's
        // height, so only the frequency moves.
        float h = Finger.handleY(g, 1), l = Finger.handleY(g, 2);
        Finger.drag(g, Finger.x(g, 20), h, Finger.x(g, 100), h);
        Phone.idleUntil("high pass near 100 Hz", 3000, () -> Math.abs(dsp.work.out[0].hpFc - 100) <= 1);
        Finger.drag(g, Finger.x(g, 20000), l, Finger.x(g, 5000), l);
        Phone.idleUntil("low pass near 5 kHz", 3000, () -> Math.abs(dsp.work.out[0].lpFc - 5000) <= 5);
        // The reopened screen is compared with what the device holds, not with 100 and 5000,
        // because the drags may land a few hertz off.
        CrossoverActivity again = Finger.reopenAfterReconnect(main, screen, R.id.c_btn_back, R.id.m_btn_corssover);
        assertEquals("" + dsp.work.out[0].hpFc, Phone.shown(again.findViewById(R.id.upd_hfc)));
        assertEquals("" + dsp.work.out[0].lpFc, Phone.shown(again.findViewById(R.id.upd_lfc)));
        assertEquals(dsp.work.out[0].hpFc, graph(again).getMainHLpList()[0].Fc, 0);
        Phone.screenshot(again, "crossover");
    }

    /** Show boxes: ticking CH2 overlays its curve in its own colour (fuchsia). */
    @Test
    public void showBoxOverlaysAnotherOutput() throws Exception {
        // Output 1 gets an active 200 Hz high pass, so its curve near 200 Hz is there to be drawn
        // in its colour once shown.
        AudioSet.Out o = dsp.work.out[1];
        o.hpFc = 200;
        o.hpBypass = 0;
        MainActivity main = Phone.online();
        CrossoverActivity screen = Phone.openFrom(main, R.id.m_btn_corssover);
        EqList g = graph(screen);
        assertFalse(drawsFuchsiaAt(g, 200));
        ((CheckBox) screen.findViewById(R.id.chk_Out1)).performClick();
        assertTrue(drawsFuchsiaAt(g, 200));
        Phone.screenshot(screen, "crossover-show");
    }

    /**
     * Draws the graph into an off-screen bitmap and scans the pixel column at hz from top to
     * bottom; a pixel counts as fuchsia when red and blue are above 150 and green is below 80.
     */
    private static boolean drawsFuchsiaAt(EqList g, double hz) {
        Bitmap bmp = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
        g.draw(new Canvas(bmp));
        int x = (int) Finger.x(g, hz);
        for (int y = 0; y < g.getHeight(); y++) {
            int c = bmp.getPixel(x, y);
            if (Color.red(c) > 150 && Color.blue(c) > 150 && Color.green(c) < 80) return true;
        }
        return false;
    }

    /** Copy: CH1's high and low pass go to CH3 and CH4; CH1 cannot be its own target. */
    @Test
    public void copyToOtherOutputs() throws Exception {
        AudioSet.Out o = dsp.work.out[0];
        o.hpFc = 80; o.hpType = 3; o.hpBypass = 0;
        o.lpFc = 5000; o.lpType = 2; o.lpBypass = 0;
        MainActivity main = Phone.online();
        CrossoverActivity screen = Phone.openFrom(main, R.id.m_btn_corssover);
        screen.findViewById(R.id.c_btn_copy).performClick();
        Dialog d = Phone.topDialog();
        // Ticking Out0 as the source disables its target box; the targets CH3 and CH4 are Out2 and
        // Out3.
        d.findViewById(R.id.f_chk_Out0).findViewById(R.id.btn).performClick();
        assertFalse(d.findViewById(R.id.t_chk_Out0).findViewById(R.id.btn).isEnabled());
        d.findViewById(R.id.t_chk_Out2).findViewById(R.id.btn).performClick();
        d.findViewById(R.id.t_chk_Out3).findViewById(R.id.btn).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        // Each target is waited on in turn, and all six filter fields must match CH1's.
        for (int ch : new int[]{2, 3}) {
            AudioSet.Out t = dsp.work.out[ch];
            Phone.idleUntil("CH" + (ch + 1) + " has CH1's filters", 5000, () -> t.hpFc == 80 && t.hpType == 3 && t.hpBypass == 0
                    && t.lpFc == 5000 && t.lpType == 2 && t.lpBypass == 0);
        }
        // Out1 was not a target, so its high pass stays bypassed.
        assertEquals(1, dsp.work.out[1].hpBypass);
    }

    /** Rule: the high pass never passes the low pass, stepped or dragged. */
    @Test
    public void highPassStaysUnderLowPass() throws Exception {
        AudioSet.Out o = dsp.work.out[0];
        // The high pass starts 2 Hz under the low pass: three + presses would reach 5001, but the
        // value sent is held at 5000, the low pass frequency.
        o.hpFc = 4998; o.hpBypass = 0;
        o.lpFc = 5000; o.lpBypass = 0;
        MainActivity main = Phone.online();
        CrossoverActivity screen = Phone.openFrom(main, R.id.m_btn_corssover);
        for (int i = 0; i < 3; i++)
            screen.findViewById(R.id.upd_hfc).findViewById(R.id.btn_add).performClick();
        Phone.idleUntil("high pass sent", 3000, () -> o.hpFc != 4998);
        assertEquals(5000, o.hpFc);

        EqList g = graph(screen);
        float h = Finger.handleY(g, 1), l = Finger.handleY(g, 2);
        // The high pass is dragged down to 30 Hz first, then the low pass is dragged down toward
        // 20 Hz, below it; the low pass must stop at the high pass frequency.
        Finger.drag(g, Finger.x(g, 5000), h, Finger.x(g, 30), h);
        Phone.idleUntil("high pass near 30 Hz", 3000, () -> Math.abs(o.hpFc - 30) <= 1);
        Finger.drag(g, Finger.x(g, 5000), l, Finger.x(g, 20), l);
        Phone.idleUntil("low pass sent", 3000, () -> o.lpFc != 5000);
        assertEquals(o.hpFc, o.lpFc);
    }

    /** Back returns 4, Connect 3; the device going away while a type is sent shows offline. */
    @Test
    public void backConnectAndOffline() throws Exception {
        // Gets the screen's open, back and connect ids and an action that makes the screen send;
        // here that action opens the high pass type list and picks row 2.
        Phone.backConnectAndOffline(R.id.m_btn_corssover, R.id.c_btn_back, R.id.c_btn_connect, screen -> {
            screen.findViewById(R.id.c_btn_htype).performClick();
            Finger.pickRow(2);
        });
    }
}
