package com.ui.aty;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ui.widget.GainItem;

import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GainActivityTest {
    @Rule
    public final Phone phone = new Phone();

    /**
     * Searches the whole window by tag. The generic return lets a caller use the row as a plain
     * View or as a GainItem without a cast.
     */
    private static <T extends View> T item(GainActivity gain, String tag) {
        return gain.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static String shown(GainItem item) {
        return ((TextView) item.findViewById(R.id.lbl_gain)).getText().toString();
    }

    /**
     * The bar's position is the dB value plus 60, so -20 dB is position 40 and -60 dB is position
     * 0.
     */
    private static void slide(GainItem item, int db) throws Exception {
        Phone.slide((SeekBar) item.findViewById(R.id.bar_gain), db + 60);
    }

    /** Gain: master gain and mute, a linked pair's gain and a channel's mute are kept by the device. */
    @Test
    public void gainsAndMutesAreSentAndKept() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        // These values are seeded before connecting, so the screen has to read them from the
        // device.
        dsp.work.mainGain = -500;
        dsp.work.out[1].gain = -1200;
        MainActivity main = Phone.online();
        GainActivity gain = Phone.openFrom(main, R.id.m_btn_gain);
        assertEquals("-5dB", shown(item(gain, "Main")));
        assertEquals("-12dB", shown(item(gain, "Out1")));

        slide(item(gain, "Main"), -20);
        Phone.idleUntil("the master gain kept", 5000, () -> dsp.work.mainGain == -2000);
        item(gain, "Main").findViewById(R.id.btn_mute).performClick();
        Phone.idleUntil("the master mute kept", 5000, () -> dsp.work.mainMute == 1);

        // Linking Out0 and Out1 before the slide makes Out1 follow Out0 by the same step. Out0
        // goes from 0 to -4 dB, so Out1 goes from -12 to -16 dB, kept as -400 and -1600.
        item(gain, "Out0-Out1").findViewById(R.id.btn).performClick();
        slide(item(gain, "Out0"), -4);
        Phone.idleUntil("the pair kept", 5000, () -> dsp.work.out[0].gain == -400 && dsp.work.out[1].gain == -1600);
        item(gain, "Out5").findViewById(R.id.btn_mute).performClick();
        Phone.idleUntil("the channel mute kept", 5000, () -> dsp.work.out[5].mute == 1);

        // Back must return 4 to the main screen. The reopened screen then has to show the kept
        // master gain, the pair, and Out5's mute.
        gain.findViewById(R.id.g_btn_back).performClick();
        assertEquals(4, Phone.closeTo(main, gain));
        gain = Phone.openFrom(main, R.id.m_btn_gain);
        assertEquals("-20dB", shown(item(gain, "Main")));
        assertEquals("-4dB", shown(item(gain, "Out0")));
        assertEquals("-16dB", shown(item(gain, "Out1")));
        assertEquals(1, ((GainItem) item(gain, "Out5")).getMute());
        Phone.screenshot(gain, "gain");
    }

    /** The linked partner follows by the same step but stays within -60..+6 dB. */
    @Test
    public void linkedPartnerStaysInRange() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        // Out3 at -58 dB and Out5 at +4 dB start near the ends of the -60..+6 dB range, so a 5 dB
        // step of their partners would push them past it.
        dsp.work.out[3].gain = -5800;
        dsp.work.out[5].gain = 400;
        MainActivity main = Phone.online();
        GainActivity gain = Phone.openFrom(main, R.id.m_btn_gain);
        item(gain, "Out2-Out3").findViewById(R.id.btn).performClick();
        item(gain, "Out4-Out5").findViewById(R.id.btn).performClick();

        // Out2 steps down 5 dB. Following by the same step would take Out3 from -58 to -63 dB, so
        // it is held at -60 (-6000). Out4's +5 dB would likewise take Out5 from 4 to 9 dB, so it
        // is held at 6 (600).
        slide(item(gain, "Out2"), -5);
        Phone.idleUntil("the low partner kept", 5000, () -> dsp.work.out[2].gain == -500 && dsp.work.out[3].gain == -6000);
        slide(item(gain, "Out4"), 5);
        Phone.idleUntil("the high partner kept", 5000, () -> dsp.work.out[4].gain == 500 && dsp.work.out[5].gain == 600);
        assertEquals("-60dB", shown(item(gain, "Out3")));
        assertEquals("6dB", shown(item(gain, "Out5")));
    }
}
