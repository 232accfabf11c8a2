/*
 * Drives the main screen's preset spinner and reset button under Robolectric, then checks both the
 * DSP from DspStandIn.get() and the app's model in CsysMess.Dm. The online tests connect and log
 * in through Phone.online(), so settings travel between app and DSP. The offline test only picks a
 * model, so the choice stays in the app. Each test seeds the DSP before the app starts because the
 * app reads the device while connecting.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.ui.widget.MySpinner;

import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPresetTest {
    @Rule
    public final Phone phone = new Phone();

    /**
     * Opens the spinner's list dialog and clicks one row. The adapter's own view for that row is
     * passed, so the click looks like a tap on it. The spinner is returned so its caption can be
     * checked.
     */
    private static MySpinner pick(MainActivity main, int row) {
        MySpinner presets = main.findViewById(R.id.m_btn_memory);
        presets.performClick();
        ListView names = Phone.topDialog().findViewById(R.id.lv);
        names.performItemClick(names.getAdapter().getView(row, null, names), row, row);
        return presets;
    }

    /** Preset spinner online: slot 4 is read and loaded; the gain screen shows its values. */
    @Test
    public void pickingAPresetLoadsItFromTheDevice() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        dsp.slots[4].out[1].gain = -600;
        dsp.slots[4].inEq[30].gain = 300;
        MainActivity main = Phone.online();
        // Row 2 shows as "3" and makes slot 4 current on the DSP, which is why slot 4 was seeded
        // above.
        MySpinner presets = pick(main, 2);
        // The loading dialog closes once the preset has been read back, so waiting for no dialog
        // is the signal that the checks can run.
        Phone.idleUntil("the preset loaded", 20000, () -> Phone.topDialog() == null);

        assertEquals("3", presets.getText().toString());
        assertEquals(4, dsp.current);
        assertEquals(-600, dsp.work.out[1].gain);
        assertEquals(300, CsysMess.Dm.EqList.get("In").get(30).Gain);
        GainActivity gain = Phone.openFrom(main, R.id.m_btn_gain);
        View ch2 = gain.findViewById(R.id.ll_gain).findViewWithTag("Out1");
        assertEquals("-6dB", ((TextView) ch2.findViewById(R.id.lbl_gain)).getText().toString());
    }

    /** Preset spinner offline: only the choice is recorded. */
    @Test
    public void pickingAPresetOfflineOnlyRecordsIt() throws Exception {
        MainActivity main = Phone.startWithModel(0);
        // Offline, row 4 shows "5" and sets PstInfo.Current to 6, while the DSP's current stays at
        // 2.
        MySpinner presets = pick(main, 4);
        assertEquals("5", presets.getText().toString());
        assertEquals(6, CsysMess.Dm.PstInfo.Current);
        assertEquals(2, DspStandIn.get().current);
    }

    /** Reset: after the confirm the device is back to its defaults and everything is read again. */
    @Test
    public void resetRestoresTheDefaultsAndReadsThemAgain() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        dsp.work.out[2].gain = -900;
        dsp.names[3] = "Club";
        dsp.current = 5;
        MainActivity main = Phone.online();
        main.findViewById(R.id.m_btn_reset).performClick();
        Phone.screenshot(main, "main-reset");
        Phone.topDialog().findViewById(R.id.btn_ok).performClick();
        Phone.idleUntil("everything read again", 20000, () -> Phone.topDialog() == null);

        // The values changed above come back as 0, "2" and 2 in both the DSP and the model, so the
        // reset reached the device and the model was read again.
        assertEquals(0, dsp.work.out[2].gain);
        DevMess dm = CsysMess.Dm;
        assertEquals(0, dm.ChGainList.get("Out2").Gain);
        assertEquals("2", dm.PstNames[3]);
        assertEquals(2, dm.PstInfo.Current);
    }
}
