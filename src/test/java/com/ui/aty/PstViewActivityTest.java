/*
 * Sets a spread of values on the DSP, connects, and saves the working set as the local preset
 * "Hall" from the setting screen. It then opens that preset in the viewer. The viewer's text
 * sections are checked against the values set, and they show channels and EQ bands numbered from
 * 1. Scrolling past a section heading changes the fixed title to that section's name.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import dsp.AudioSet;
import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PstViewActivityTest {
    @Rule
    public final Phone phone = new Phone();

    /**
     * Each section is a container whose first child is one TextView holding all of that section's
     * text.
     */
    private static String section(PstViewActivity v, int id) {
        return ((TextView) ((ViewGroup) v.findViewById(id)).getChildAt(0)).getText().toString();
    }

    /** Preset view: a saved preset's name, channels and every section; the section title follows the scroll. */
    @Test
    public void showsTheSavedPresetWithTheTitleFollowingTheScroll() throws Exception {
        AudioSet work = DspStandIn.get().work;
        // Out 0 takes only input 2, shown as "CH 1  In3"; out 1 gain -600 shows as "[ -06dB ]".
        work.out[0].mix[0] = 0;
        work.out[0].mix[2] = 100;
        work.out[1].gain = -600;
        work.out[2].hpFc = 80;
        work.out[2].hpType = 3;
        work.out[2].hpBypass = 0;
        work.out[3].limThrd = -5;
        work.inEq[30].gain = 200;
        work.out[4].eq[9].gain = -300;
        work.out[5].phase = 1;
        // A delay of 100 is shown as 343 mm in the delay section.
        work.out[6].delay = 100;
        MainActivity main = Phone.online();
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        s.findViewById(R.id.s_btn_save).performClick();
        View local = s.findViewById(R.id.fl);
        ((EditText) local.findViewById(R.id.edt_path)).setText("Hall");
        local.findViewById(R.id.s_btn_save).performClick();
        ((ViewGroup) local.findViewById(R.id.s_ll)).getChildAt(0).findViewById(R.id.itm_btn_view).performClick();
        // The view button starts PstViewActivity. The started intent is opened here by hand so the
        // test holds the new screen.
        PstViewActivity v = Phone.open(PstViewActivity.class, shadowOf(s).getNextStartedActivity());
        Phone.screenshot(v, "pst-view");

        assertEquals("Hall [ 8 CH ]", ((TextView) v.findViewById(R.id.txt_name)).getText().toString());
        assertTrue(section(v, R.id.s_ll_route).startsWith("CH 1  In3\r\n"));
        assertTrue(section(v, R.id.s_ll_gain).contains("CH 2  [ -06dB ]"));
        assertTrue(section(v, R.id.s_ll_cro).contains("CH 3\r\n\r\n       HPF  80  BW-24"));
        assertTrue(section(v, R.id.s_ll_lmt).contains("Threshold  -5"));
        assertTrue(section(v, R.id.s_ll_eqin).endsWith("[ 31 ]  F: 20000 Hz    G: 02 dB"));
        assertTrue(section(v, R.id.s_ll_eqout).contains("F: 16000 Hz    G: -03 dB"));
        assertTrue(section(v, R.id.s_ll_phase).contains("CH 6  [ 180° ]"));
        assertTrue(section(v, R.id.s_ll_delay).contains("CH 7  [ 343 mm ]"));

        TextView title = v.findViewById(R.id.title);
        // Scrolling 10 pixels past the top of title5 brings the Eq Out section under the title
        // bar.
        v.findViewById(R.id.scv).scrollTo(0, v.findViewById(R.id.title5).getTop() + 10);
        Phone.screenshot(v, "pst-view-eqout");
        assertEquals("Eq Out", title.getText().toString());
    }
}
