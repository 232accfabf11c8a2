/*
 * Checks the device table read from the bundled devs_app.xml and the model settings that
 * CCommon.InlitDevMess builds. The @Before step reads the file again into the static
 * CsysMess.DeviceDt before each test, so each test starts from the table as shipped.
 */
package com.ui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.ui.common.CCommon;

import org.junit.Before;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;

public class DeviceTableTest {
    @Before
    public void readTable() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // folder that holds src/main.
        try (InputStream in = new FileInputStream("src/main/assets/devs_app.xml")) {
            CsysMess.DeviceDt = Common.readXmlToTable(in);
        }
    }

    @Test
    public void readsRowsInOrderAndSelectsByColumn() {
        DataTable dt = CsysMess.DeviceDt;
        assertEquals(2, dt.GetRows().size());
        assertEquals("61748", dt.GetRow(0).getValue("proid"));
        assertEquals("DSP 4x6", dt.Select("proid", "61751").GetRow(0).getValue("devname"));
        assertEquals(0, dt.Select("proid", "1").GetRows().size());
        assertNull(dt.GetRow(0).getValue("nosuchcolumn"));
    }

    @Test
    public void inlitDevMessBuildsTheMapsOfTheModel() {
        // 0xF137 is 61751, the proid of the "DSP 4x6" row; as a short it holds -3785, so the test
        // expects the id to be matched as the unsigned 16 bits.
        DevMess dm = CCommon.InlitDevMess((short) 0xF137);
        assertEquals("DSP 4x6", dm.DevName);
        for (java.util.HashMap<?, ?> m : new java.util.HashMap<?, ?>[]{dm.ChGainList, dm.DelayList, dm.HpList,
                dm.LpList, dm.LimitList, dm.LmtStaList, dm.MixList, dm.OutModeList})
            assertEquals(6, m.size());
        assertEquals(6, dm.MixList.get("Out5").size());
        assertEquals(10, dm.EqList.get("Out5").size());
        assertEquals(16000, dm.EqList.get("Out5").get(9).Fc);
        assertEquals(141, dm.EqList.get("Out5").get(9).Q);
        assertEquals(31, dm.EqList.get("In").size());
        assertEquals(1, dm.HpList.get("Out0").Bypass);
        assertEquals("6", dm.PstNames[7]);
        assertNull(CCommon.InlitDevMess((short) 1));

        // SetMixDefault gets only the output name, so the model is put in CsysMess.Dm first; the
        // expected default sends only In4 into Out4, at 100.
        CsysMess.Dm = dm;
        CCommon.SetMixDefault("Out4");
        assertEquals(100, dm.MixList.get("Out4").get("In4").Gain);
        assertEquals(0, dm.MixList.get("Out4").get("In0").Gain);
    }
}
