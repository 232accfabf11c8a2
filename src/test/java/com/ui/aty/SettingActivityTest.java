/*
 * Covers the setting screen opened by the main screen's save button, with its device preset slots
 * and its local preset tab. Device slots are saved and loaded through the DSP. Local presets are
 * files under XAiR in the app's files directory, named <name>.<ProId>; each holds a FacPreset
 * written with Java serialization. Several tests replace dsp.work with a new AudioSet after
 * saving, so any value found afterward must have been sent by the load. The offline tests start a
 * model without connecting and work only on CsysMess.Dm.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.cyvotra.comm.FacPreset;
import com.ui.common.CCommon;
import com.ui.widget.MySpinner;
import com.ui.widget.PstItem;

import dsp.AudioSet;
import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {
    @Rule
    public final Phone phone = new Phone();

    /**
     * Clicking the screen's s_btn_save shows the local tab, whose container is R.id.fl. Inside
     * that tab the same id is the tab's own Save button, which saveAs clicks.
     */
    private static View localTab(SettingActivity s) {
        s.findViewById(R.id.s_btn_save).performClick();
        return s.findViewById(R.id.fl);
    }

    private static void saveAs(View local, String name) {
        ((EditText) local.findViewById(R.id.edt_path)).setText(name);
        local.findViewById(R.id.s_btn_save).performClick();
    }

    private static LinearLayout rows(View local) {
        return local.findViewById(R.id.s_ll);
    }

    /**
     * The file name carries the model's product id as its suffix, and only files with the current
     * id are listed.
     */
    private static File presetFile(SettingActivity s, String name) {
        return new File(s.getFilesDir(), "XAiR/" + name + "." + CsysMess.Dm.DevInfo.ProId);
    }

    /** Device presets: a slot is picked, Save stores the working set there under its name, Load loads it. */
    @Test
    public void devicePresetsSaveAndLoad() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        MainActivity main = Phone.online();
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        Phone.screenshot(s, "setting-device");
        // Set after the screen opened. The save below replaces this name with the app's own, "4".
        dsp.names[5] = "Club";
        dsp.work.out[3].gain = -700;
        Button slot = s.findViewById(R.id.dev_p_5);
        slot.performClick();
        s.findViewById(R.id.p_btn_dev_save).performClick();
        // The progress dialog closing marks the end of the save.
        Phone.idleUntil("the slot saved", 10000, () -> Phone.topDialog() == null);
        assertEquals(-700, dsp.slots[5].out[3].gain);
        assertEquals("4", dsp.names[5]);
        assertEquals("4", slot.getText().toString());

        // With a fresh working set, the checks below can pass only if the load copies slot 5 back
        // to the DSP and then into the model.
        dsp.work = new AudioSet();
        s.findViewById(R.id.p_btn_dev_load).performClick();
        Phone.idleUntil("the slot loaded", 20000, () -> Phone.topDialog() == null);
        assertEquals(-700, dsp.work.out[3].gain);
        assertEquals(-700, CsysMess.Dm.ChGainList.get("Out3").Gain);
        s.findViewById(R.id.s_btn_back).performClick();
        assertEquals(4, Phone.closeTo(main, s));
        // After the screen closes, the main spinner shows the loaded slot's name.
        assertEquals("4", ((MySpinner) main.findViewById(R.id.m_btn_memory)).getText().toString());
    }

    /** Local Save: an empty name is refused; a name writes XAiR/<name>.<ProId>, listed with its time. */
    @Test
    public void localSaveWritesTheFileAndListsIt() throws Exception {
        DspStandIn.get().work.out[5].delay = 250;
        MainActivity main = Phone.online();
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        View local = localTab(s);
        // An empty name only shows a toast and creates no XAiR directory.
        saveAs(local, "");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(s.getFilesDir(), "XAiR").exists());

        saveAs(local, "Hall");
        File f = presetFile(s, "Hall");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            // The file holds one serialized FacPreset; the delay of 250 on output 5 is found in
            // its DelayList.
            assertEquals(250, ((FacPreset) in.readObject()).DelayList.get("Out5").Time);
        }
        PstItem row = (PstItem) rows(local).getChildAt(0);
        assertEquals("Hall", row.getFileName());
        // The listed time is the file's lastModified, formatted as dd/MM/yyyy HH:mm:ss.
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(f.lastModified());
        assertEquals("Create at " + time, row.getFileTime());

        // A name containing a dot is still listed, which gives two rows.
        saveAs(local, "Hall.2");
        Phone.screenshot(s, "setting-local");
        assertEquals(2, rows(local).getChildCount());
    }

    /** A closed preset screen lets go of its tabs: the device link no longer calls them. */
    @Test
    public void closedScreensTabsStopListening() throws Exception {
        MainActivity main = Phone.online();
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        List<Fragment> tabs = s.getSupportFragmentManager().getFragments();
        // While the screen lives, every tab fragment is registered in BleOpt's reply or offline
        // listener lists.
        assertTrue(Phone.listeners().containsAll(tabs));
        s.findViewById(R.id.s_btn_back).performClick();
        Phone.end(s);
        // Once the screen is destroyed, none of the tabs remain in either list.
        assertTrue(Collections.disjoint(Phone.listeners(), tabs));
    }

    /** Local Load online: the file's settings go into the model and, chained, to the device. */
    @Test
    public void localLoadSendsThePresetToTheDevice() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        dsp.work.mainGain = -300;
        dsp.work.out[4].lpFc = 5000;
        dsp.work.out[7].mix[0] = 50;
        dsp.work.inEq[30].gain = -200;
        MainActivity main = Phone.online();
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        View local = localTab(s);
        saveAs(local, "Hall");

        dsp.work = new AudioSet();
        rows(local).getChildAt(0).findViewById(R.id.itm_btn_load).performClick();
        // The load sends the preset as a chain of writes. The dialog closes when the chain ends,
        // within 30 seconds.
        Phone.idleUntil("the preset sent", 30000, () -> Phone.topDialog() == null);
        assertEquals(-300, dsp.work.mainGain);
        assertEquals(5000, dsp.work.out[4].lpFc);
        assertEquals(50, dsp.work.out[7].mix[0]);
        assertEquals(-200, dsp.work.inEq[30].gain);
    }

    /** Local Delete: it asks; Cancel keeps the preset, OK removes the file and its row. */
    @Test
    public void localDeleteAsksThenRemovesTheFileAndRow() throws Exception {
        MainActivity main = Phone.online();
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        View local = localTab(s);
        saveAs(local, "Hall");
        View delete = rows(local).getChildAt(0).findViewById(R.id.itm_btn_del);

        delete.performClick();
        Phone.topDialog().findViewById(R.id.btn_close).performClick();
        assertTrue(presetFile(s, "Hall").exists());
        delete.performClick();
        Phone.topDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(presetFile(s, "Hall").exists());
        assertEquals(0, rows(local).getChildCount());
    }

    /** Rule: a preset file written then read gives the same settings. */
    @Test
    public void aPresetFileWrittenThenReadGivesTheSameSettings() throws Exception {
        MainActivity main = Phone.startWithModel(0);
        DevMess dm = CsysMess.Dm;
        dm.PstInfo.StartUp = 4;
        dm.MainGain.Gain = -450;
        dm.ChGainList.get("Out7").Phase = 1;
        dm.DelayList.get("Out6").Time = 125;
        dm.HpList.get("Out0").Fc = 90;
        dm.LpList.get("Out1").Type = 3;
        dm.EqList.get("Out2").get(9).Q = 300;
        dm.EqList.get("In").get(30).Gain = 600;
        dm.MixList.get("Out3").get("In5").Gain = 70;
        dm.LimitList.get("Out4").Release = 900;
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        View local = localTab(s);
        saveAs(local, "All");

        // A fresh model for the same product id clears every value set above before the file is
        // loaded.
        CsysMess.Dm = CCommon.InlitDevMess(dm.DevInfo.ProId);
        rows(local).getChildAt(0).findViewById(R.id.itm_btn_load).performClick();
        // No looper idling happens between the click and these checks, so the load reaches the
        // model during the click itself. dm still refers to the model saved above, so the current
        // one is fetched.
        dm = CsysMess.Dm;
        assertEquals(4, dm.PstInfo.StartUp);
        assertEquals(-450, dm.MainGain.Gain);
        assertEquals(1, dm.ChGainList.get("Out7").Phase);
        assertEquals(125, dm.DelayList.get("Out6").Time);
        assertEquals(90, dm.HpList.get("Out0").Fc);
        assertEquals(3, dm.LpList.get("Out1").Type);
        assertEquals(300, dm.EqList.get("Out2").get(9).Q);
        assertEquals(600, dm.EqList.get("In").get(30).Gain);
        assertEquals(70, dm.MixList.get("Out3").get("In5").Gain);
        assertEquals(900, dm.LimitList.get("Out4").Release);
    }

    /** Rule: only the files of this model's product id are listed. */
    @Test
    public void filesOfAnotherProductIdAreNotListed() throws Exception {
        MainActivity main = Phone.startWithModel(0);
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        File dir = new File(s.getFilesDir(), "XAiR");
        dir.mkdirs();
        // Two extra files are made: one whose suffix is a different product id and one with no
        // suffix. Neither file is listed.
        assertTrue(new File(dir, "Club." + (short) 61751).createNewFile());
        assertTrue(new File(dir, "Notes").createNewFile());
        View local = localTab(s);
        saveAs(local, "Hall");
        assertEquals(1, rows(local).getChildCount());
        assertEquals("Hall", ((PstItem) rows(local).getChildAt(0)).getFileName());
    }

    /** Rule: online, a slot the device marks empty is refused, and Save leaves it empty. */
    @Test
    public void anEmptySlotIsRefused() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        MainActivity main = Phone.online();
        SettingActivity s = Phone.openFrom(main, R.id.m_btn_save);
        // The DSP marks slot 7 empty, so picking it shows a toast instead of selecting it.
        s.findViewById(R.id.dev_p_7).performClick();
        assertEquals("This preset is empty", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.p_btn_dev_save).performClick();
        Phone.idleUntil("the save answered", 10000, () -> Phone.topDialog() == null);
        // Bit 7 of valid is still clear, so the slot stayed empty after Save.
        assertEquals(0, dsp.valid & 1 << 7);
    }
}
