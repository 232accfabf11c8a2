package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import dsp.AudioSet;
import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LimitActivityTest {
    @Rule
    public final Phone phone = new Phone();
    private final DspStandIn dsp = DspStandIn.get();

    /**
     * The list's child index is the channel (0 for CH1), and item picks a stepper inside that row.
     */
    private static View row(LimitActivity s, int ch, int item) {
        return ((LinearLayout) s.findViewById(R.id.ll_limit)).getChildAt(ch).findViewById(item);
    }

    private static String shown(LimitActivity s, int ch, int item) {
        return Phone.shown(row(s, ch, item));
    }

    /** With Auto off: CH2's threshold typed on the keyboard, attack + and release - are sent after the delay and shown after a reconnect. */
    @Test
    public void thresholdAttackAndRelease() throws Exception {
        MainActivity main = Phone.online();
        LimitActivity screen = Phone.openFrom(main, R.id.m_btn_limit);
        // Auto starts on, which disables attack and release, so this click turns it off before
        // they are stepped.
        screen.findViewById(R.id.l_btn_auto).performClick();
        row(screen, 1, R.id.lti_thd).findViewById(R.id.btn_text).performClick();
        Dialog keys = Phone.topDialog();
        // Minus, 1, 2, then OK types -12.
        for (int key : new int[]{R.id.btn_key_neg, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_ok})
            keys.findViewById(key).performClick();
        AudioSet.Out o = dsp.work.out[1];
        Phone.idleUntil("threshold -12 dB kept", 3000, () -> o.limThrd == -12);
        row(screen, 1, R.id.lti_atk).findViewById(R.id.btn_add).performClick();
        row(screen, 1, R.id.lti_rel).findViewById(R.id.btn_dec).performClick();
        Phone.idleUntil("attack 11, release 499 kept", 3000, () -> o.limAttack == 110 && o.limRelease == 499);
        // On reconnect every setting is read again from the device, so the shown values prove the
        // device kept them.
        LimitActivity again = Finger.reopenAfterReconnect(main, screen, R.id.l_btn_back, R.id.m_btn_limit);
        assertEquals("-12", shown(again, 1, R.id.lti_thd));
        assertEquals("11", shown(again, 1, R.id.lti_atk));
        assertEquals("499", shown(again, 1, R.id.lti_rel));
        Phone.screenshot(again, "limit");
    }

    /** Auto (on by default) disables attack and release and derives them from the high pass: 560 * Fc^-1.042 ms, at least 1, release 16x. */
    @Test
    public void autoDerivesAttackAndReleaseFromTheHighPass() throws Exception {
        // Expected values for each high-pass Fc, worked from 560 * Fc^-1.042 rounded. At 20 Hz
        // this gives 24.7, so attack is 25 and release 16 times that, 400. At 80 Hz it gives 5.8,
        // so 6 and 96. At 1000 Hz it gives 0.42, raised to 1, and release 16.
        int[] hp = {20, 80, 1000};
        for (int ch = 0; ch < 3; ch++)
            dsp.work.out[ch].hpFc = hp[ch];
        MainActivity main = Phone.online();
        LimitActivity screen = Phone.openFrom(main, R.id.m_btn_limit);
        assertFalse(row(screen, 0, R.id.lti_atk).findViewById(R.id.btn_add).isEnabled());
        assertFalse(row(screen, 0, R.id.lti_rel).findViewById(R.id.btn_text).isEnabled());
        int[][] want = {{25, 400}, {6, 96}, {1, 16}};
        for (int ch = 0; ch < 3; ch++) {
            // A threshold step (to 1 dB) makes the channel send. The derived attack and release
            // have to go out with it.
            row(screen, ch, R.id.lti_thd).findViewById(R.id.btn_add).performClick();
            AudioSet.Out o = dsp.work.out[ch];
            int[] w = want[ch];
            Phone.idleUntil("CH" + (ch + 1) + " attack and release kept", 3000,
                    () -> o.limThrd == 1 && o.limAttack == w[0] * 10 && o.limRelease == w[1]);
            assertEquals("" + w[0], shown(screen, ch, R.id.lti_atk));
        }
    }

    /** The Auto choice is kept in files/sysset.set and read back when the screen opens again. */
    @Test
    public void autoChoiceIsKept() throws Exception {
        MainActivity main = Phone.online();
        LimitActivity screen = Phone.openFrom(main, R.id.m_btn_limit);
        // Turning Auto off must write sysset.set in the app's files directory.
        screen.findViewById(R.id.l_btn_auto).performClick();
        assertTrue(new File(screen.getFilesDir(), "sysset.set").exists());
        screen.findViewById(R.id.l_btn_back).performClick();
        Phone.closeTo(main, screen);

        LimitActivity again = Phone.openFrom(main, R.id.m_btn_limit);
        // The auto_normal background means Auto is off after reopening, and the attack stepper is
        // enabled again.
        assertEquals(R.drawable.auto_normal, Phone.background(again.findViewById(R.id.l_btn_auto)));
        assertTrue(row(again, 0, R.id.lti_atk).findViewById(R.id.btn_add).isEnabled());
    }

    /** The limiter lights follow the states polled every second. */
    @Test
    public void lightsFollowThePolledStates() throws Exception {
        MainActivity main = Phone.online();
        LimitActivity screen = Phone.openFrom(main, R.id.m_btn_limit);
        // Set while the screen is open, so only the polling can light CH3's button. CH2's light
        // must stay normal, and the light goes out again once the gain returns to 0.
        dsp.work.out[2].gain = 600;
        Phone.idleUntil("CH3 limiting", 5000, () -> Phone.background(screen.findViewById(R.id.l_btn_Out2)) == R.drawable.limit_select);
        assertEquals(R.drawable.limit_normal, Phone.background(screen.findViewById(R.id.l_btn_Out1)));
        dsp.work.out[2].gain = 0;
        Phone.idleUntil("CH3 not limiting", 5000, () -> Phone.background(screen.findViewById(R.id.l_btn_Out2)) == R.drawable.limit_normal);
    }

    /** A closed screen follows the device no more: its lights stay while the screen opened again polls. */
    @Test
    public void closedScreenNoLongerFollowsTheDevice() throws Exception {
        MainActivity main = Phone.online();
        LimitActivity closed = Phone.openFrom(main, R.id.m_btn_limit);
        closed.findViewById(R.id.l_btn_back).performClick();
        Phone.closeTo(main, closed);
        // The closed screen is ended, so it must not change after this. Its CH3 light stays
        // limit_normal while the reopened screen's light turns on.
        Phone.end(closed);
        LimitActivity screen = Phone.openFrom(main, R.id.m_btn_limit);
        dsp.work.out[2].gain = 600;
        Phone.idleUntil("CH3 limiting", 5000, () -> Phone.background(screen.findViewById(R.id.l_btn_Out2)) == R.drawable.limit_select);
        assertEquals(R.drawable.limit_normal, Phone.background(closed.findViewById(R.id.l_btn_Out2)));
    }

    /** Back returns 4, Connect 3; the device going away shows offline. */
    @Test
    public void backConnectAndOffline() throws Exception {
        // Going offline needs no action on this screen, so the callback is empty.
        Phone.backConnectAndOffline(R.id.m_btn_limit, R.id.l_btn_back, R.id.l_btn_connect, screen -> { });
    }

    /** A held threshold step whose gesture is cancelled (the scrolling list took it over) stops stepping. */
    @Test
    public void cancelledHoldStopsStepping() throws Exception {
        MainActivity main = Phone.online();
        LimitActivity screen = Phone.openFrom(main, R.id.m_btn_limit);
        // The threshold text must be a whole number to parse; the hold is judged against this
        // start value.
        int start = Integer.parseInt(shown(screen, 0, R.id.lti_thd));
        // The hold lasts until the threshold is at least 2 dB down and ends with ACTION_CANCEL.
        // The shown value must then stay unchanged for another 600 ms.
        Finger.holdCancelled(row(screen, 0, R.id.lti_thd).findViewById(R.id.btn_dec), "CH1 threshold held 2 dB down",
                () -> Integer.parseInt(shown(screen, 0, R.id.lti_thd)) <= start - 2, () -> shown(screen, 0, R.id.lti_thd));
    }
}
