/*
 * Runs the frame builder and the receive path together under Robolectric: each test builds a frame
 * with AmFunBuild, passes it to CsysMess.Bo.RecData in pieces and reads the decoded values back
 * from CsysMess.Dm. The @Before step has to run first, since it loads the device table from
 * devs_app.xml, sets CsysMess.Dm from CCommon.InlitDevMess for 0xF134 and creates the BleOpt the
 * frames go into.
 */
package com.cyvotra.comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvotra.mode.M_Pw;
import com.cyvotra.mode.P_Eq;
import com.ixreno.BleOpt;
import com.ui.common.CCommon;
import com.ui.table.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

/** Frames built by AmFunBuild pass BleOpt's own checks and decode back through AmAnalFun. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    @Before
    public void model() throws Exception {
        CsysMess.DeviceDt = Common.readXmlToTable(RuntimeEnvironment.getApplication().getAssets().open("devs_app.xml"));
        CsysMess.Dm = CCommon.InlitDevMess((short) 0xF134);
        CsysMess.Bo = new BleOpt(RuntimeEnvironment.getApplication());
    }

    /** The reply to an EQ read has the layout of the EQ multi set: retag the built frame and feed it in 20-byte notifications. */
    private static void receive(byte[] frame, int fun) {
        // Bytes 4 and 5 hold the function code, low byte first: 0x0602 is written as 0x02 then
        // 0x06.
        frame[4] = (byte) fun;
        frame[5] = (byte) (fun >> 8);
        // A 45-byte frame, for example, goes in as pieces of 20, 20 and 5 bytes.
        for (int i = 0; i < frame.length; i += 20)
            CsysMess.Bo.RecData(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        // Drains the main looper, so work posted while receiving has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HashMap<Integer, P_Eq> bands() {
        HashMap<Integer, P_Eq> eqs = new HashMap<>();
        // Band i gets Fc 100(i+1), Gain -150i, Q 30+i and Bypass i%2: band 9 is 1000, -1350, 39, 1
        // and band 5 is 600, -750, 35, 1.
        for (int i = 0; i < 10; i++) {
            P_Eq e = new P_Eq();
            e.Fc = (short) (100 * (i + 1));
            e.Gain = (short) (-150 * i);
            e.Q = (short) (30 + i);
            e.Bypass = (byte) (i % 2);
            eqs.put(i, e);
        }
        return eqs;
    }

    @Test
    public void builtFrameDecodesToTheBuiltValues() {
        receive(AmFunBuild.ChEqMultiSet((short) 0xF134, (byte) 0, (byte) 3, bands(), false), 0x0602);
        P_Eq e = CsysMess.Dm.EqList.get("Out3").get(9);
        assertEquals(1000, e.Fc);
        assertEquals(-1350, e.Gain);
        assertEquals(39, e.Q);
        assertEquals(1, e.Bypass);

        receive(AmFunBuild.InEqSet((short) 0xF134, (byte) 0, (byte) 0, (byte) 2, bands().get(5), false), 0x0603);
        assertEquals(600, CsysMess.Dm.EqList.get("In").get(2).Fc);
        assertEquals(-750, CsysMess.Dm.EqList.get("In").get(2).Gain);
        receive(AmFunBuild.ChEqSet((short) 0xF134, (byte) 0, (byte) 3, (byte) 2, bands().get(5), false), 0x0601);
        assertEquals(600, CsysMess.Dm.EqList.get("Out3").get(2).Fc);

        M_Pw pw = new M_Pw();
        pw.PwChars = "abc".getBytes();
        receive(AmFunBuild.PwSet((short) 0xF134, pw, false), 0x0005);
        assertEquals("abc", CsysMess.Dm.DevPw.GetPw());
    }

    @Test
    public void frameWithABadChecksumIsDropped() {
        byte[] f = AmFunBuild.ChEqMultiSet((short) 0xF134, (byte) 0, (byte) 3, bands(), false);
        // Changing one byte after building makes the frame's check fail; band 0 still holding the
        // 31 it had after setup shows nothing was applied.
        f[12]++;
        receive(f, 0x0602);
        assertEquals(31, CsysMess.Dm.EqList.get("Out3").get(0).Fc);
    }
}
