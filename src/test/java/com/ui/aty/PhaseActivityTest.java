/*
 * Checks the phase screen. Each phase button tap is written to the DSP. Losing the DSP shows
 * offline on the screen's connect button. Pressing that button closes the screen with code 3,
 * after which the main screen reconnects and asks for the password. Reopening the screen then
 * shows the phases read back from the DSP.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;

import android.view.View;

import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhaseActivityTest {
    @Rule
    public final Phone phone = new Phone();

    /**
     * Finds one phase button inside the row tagged with the output's name, such as "Out4".
     */
    private static View button(PhaseActivity phase, String out, int id) {
        return phase.findViewById(R.id.ll_p).findViewWithTag(out).findViewById(id);
    }

    /** Phase: each tap is kept by the device; offline shows on the screen, whose connect button has the app read the device again. */
    @Test
    public void phasesAreSentAndReadAgainAfterAReconnect() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        dsp.work.out[4].phase = 1;
        MainActivity main = Phone.online();
        PhaseActivity phase = Phone.openFrom(main, R.id.m_btn_phase);
        // Phase 1 on the DSP shows as the 180 button selected; Out2, left at its default, shows
        // the 0 button selected.
        assertEquals(R.drawable.phase_180_select, Phone.background(button(phase, "Out4", R.id.p_btn_1)));
        assertEquals(R.drawable.phase_0_select, Phone.background(button(phase, "Out2", R.id.p_btn_0)));

        button(phase, "Out2", R.id.p_btn_1).performClick();
        Phone.idleUntil("the device keeps 180", 5000, () -> dsp.work.out[2].phase == 1);
        button(phase, "Out4", R.id.p_btn_0).performClick();
        Phone.idleUntil("the device keeps 0", 5000, () -> dsp.work.out[4].phase == 0);

        // With the DSP out of range the screen's traffic goes unanswered, and the connect button
        // switches to its offline background within 20 seconds.
        dsp.inRange = false;
        View connect = phase.findViewById(R.id.p_btn_connect);
        Phone.idleUntil("offline on the screen", 20000, () -> Phone.background(connect) == R.drawable.btn_style_offline);
        dsp.inRange = true;
        connect.performClick();
        assertEquals(3, Phone.closeTo(main, phase));
        Phone.idleUntil("the password dialog", 20000, () -> Phone.topDialog() != null && Phone.topDialog().findViewById(R.id.pw_btn_ok) != null);
        Phone.enterPassword(dsp.password);

        phase = Phone.openFrom(main, R.id.m_btn_phase);
        assertEquals(R.drawable.phase_180_select, Phone.background(button(phase, "Out2", R.id.p_btn_1)));
        assertEquals(R.drawable.phase_0_select, Phone.background(button(phase, "Out4", R.id.p_btn_0)));
        Phone.screenshot(phase, "phase");
    }
}
