/*
 * Builds and moves the app's device model. InlitDevMess creates a DevMess with factory defaults
 * from one row of the device table. That model is keyed "Out0".. per output, "In0".. per input and
 * "In" for the input EQ. The queue builders walk CsysMess.Dm with those same keys and turn it into
 * GET or SET frames through AmFunBuild with send false, leaving the sending to the caller.
 * Alongside are helpers for finding and placing views, serializing settings, and converting delay
 * times at 343 mm per ms.
 */
package com.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.cyvotra.mode.M_LimitSta;
import com.cyvotra.mode.M_Mix;
import com.cyvotra.mode.M_OutMode;
import com.cyvotra.mode.P_Delay;
import com.cyvotra.mode.P_Eq;
import com.cyvotra.mode.P_Gain;
import com.cyvotra.mode.P_Hlp;
import com.cyvotra.mode.P_Limit;
import com.ui.table.DataRow;
import com.ui.table.DataTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 公共方法
 */
public class CCommon {
    /** 声速: mm per ms */
    private static final double MM_PER_MS = 343.0;

    /**
     * Builds the model of the device with this product id from the device table (CsysMess.DeviceDt),
     * with the factory defaults. Returns null when the table has no such device.
     */
    public static DevMess InlitDevMess(short proId) {
        if (CsysMess.DeviceDt == null) return null;
        // The product id is masked to its unsigned value before it becomes the key, so (short)
        // -32768 is looked up as "32768".
        DataTable dt = CsysMess.DeviceDt.Select("proid", String.valueOf(proId & 0xFFFF));
        if (dt.GetRows().size() == 0) return null;
        // Only the first matching row is used. The numeric columns go through parseInt and
        // parseShort, which throw NumberFormatException on a non-numeric cell.
        DataRow row = dt.GetRow(0);
        int outnum = Integer.parseInt(row.getValue("outnum"));
        int innum = Integer.parseInt(row.getValue("innum"));
        short eqq = Short.parseShort(row.getValue("eqq"));
        String[] eqfc = row.getValue("eqfc").split(",");
        String[] ineqfc = row.getValue("ineqfc").split(",");

        DevMess dm = new DevMess();
        dm.DevName = row.getValue("devname");
        dm.DevInfo.ProId = proId;
        // Every per-output map gets the key "Out" + i for i in 0..outnum-1, the consecutive keys
        // the queue builders rely on.
        for (int i = 0; i < outnum; i++) {
            String key = "Out" + i;
            dm.ChGainList.put(key, new P_Gain());
            dm.DelayList.put(key, new P_Delay());
            dm.HpList.put(key, newHlp((short) 20));
            dm.LpList.put(key, newHlp((short) 20000));
            P_Limit lmt = new P_Limit();
            lmt.Attack = 100;
            lmt.Release = 500;
            dm.LimitList.put(key, lmt);
            dm.LmtStaList.put(key, new M_LimitSta());
            dm.OutModeList.put(key, new M_OutMode());
            dm.EqList.put(key, newEqs(eqfc, eqq));
            // One mix map per output, keyed "In0".."In{innum-1}" as MixSet expects, with every
            // gain starting at 0.
            HashMap<String, M_Mix> mix = new HashMap<String, M_Mix>();
            for (int j = 0; j < innum; j++)
                mix.put("In" + j, new M_Mix());
            dm.MixList.put(key, mix);
        }
        // The input EQ shares EqList under the key "In", outside the "Out" range, and takes its
        // centre frequencies from the ineqfc column.
        dm.EqList.put("In", newEqs(ineqfc, eqq));
        dm.NoiseGate.Thd = -90;
        dm.NoiseGate.Bypass = 1;
        // Slot 2 gets "1" and slot 7 gets "6"; every other slot gets an empty name.
        for (int i = 0; i < dm.PstNames.length; i++)
            dm.PstNames[i] = (i >= 2 && i <= 7) ? "" + (i - 1) : "";
        dm.DevPw.PwChars = new byte[8];
        return dm;
    }

    /**
     * Default routing of one output of CsysMess.Dm: OutK takes In(K mod innum) at 100, the other
     * inputs at 0.
     */
    public static void SetMixDefault(String outKey) {
        HashMap<String, M_Mix> mix = CsysMess.Dm.MixList.get(outKey);
        // The output number is the key with "Out" removed. With three inputs, "Out3" gives 3, so 3
        // mod 3 = 0 routes In0, and Out4 routes In1. With an empty map the loop body never runs,
        // so the modulo by zero is never evaluated.
        int out = Integer.parseInt(outKey.replace("Out", ""));
        for (int j = 0; j < mix.size(); j++)
            mix.get("In" + j).Gain = (byte) (j == out % mix.size() ? 100 : 0);
    }

    /**
     * GET frames that read everything the screens show (pre 0 = working set).
     */
    public static Queue<byte[]> GetDevAllData(byte pre) {
        short id = CsysMess.Dm.DevInfo.ProId;
        // Frames are queued in sending order: preset info, password, preset names and voltage,
        // then the preset frames, with limiter status last.
        Queue<byte[]> q = new LinkedList<byte[]>();
        q.add(AmFunBuild.PstInfoGet(id, false));
        q.add(AmFunBuild.PwGet(id, false));
        q.add(AmFunBuild.PstNamesGet(id, false));
        q.add(AmFunBuild.VoltageGet(id, false));
        q.addAll(GetDevPresetData(pre));
        q.add(AmFunBuild.LimitStaGet(id, (byte) CsysMess.Dm.LmtStaList.size(), false));
        return q;
    }

    /**
     * GET frames for the audio settings of preset slot pindex (read with pre = pindex).
     */
    public static Queue<byte[]> GetDevPresetData(byte pindex) {
        DevMess dm = CsysMess.Dm;
        short id = dm.DevInfo.ProId;
        // The output count comes from ChGainList. With 4 outputs the queue holds 14 frames: five
        // multi-gets, one EQ read per output, then input EQ channel 0, mixers, source attenuation,
        // limiters and noise gate.
        byte cnt = (byte) dm.ChGainList.size();
        Queue<byte[]> q = new LinkedList<byte[]>();
        q.add(AmFunBuild.MasterVolGet(id, pindex, false));
        q.add(AmFunBuild.ChGainsGet(id, pindex, cnt, false));
        q.add(AmFunBuild.ChDelaysGet(id, pindex, cnt, false));
        q.add(AmFunBuild.ChHpsGet(id, pindex, cnt, false));
        q.add(AmFunBuild.ChLpsGet(id, pindex, cnt, false));
        for (int i = 0; i < cnt; i++)
            q.add(AmFunBuild.ChEqsGet(id, pindex, (byte) i, false));
        q.add(AmFunBuild.InEqsGet(id, pindex, (byte) 0, false));
        q.add(AmFunBuild.MixsGet(id, pindex, (byte) dm.MixList.size(), false));
        q.add(AmFunBuild.MainSrcAttenGet(id, pindex, false));
        q.add(AmFunBuild.LimitsGet(id, pindex, cnt, false));
        q.add(AmFunBuild.NoiseGateGet(id, pindex, false));
        return q;
    }

    /**
     * SET frames that push the current model (CsysMess.Dm) to the device.
     */
    public static Queue<byte[]> SetDevAllData(byte pre) {
        DevMess dm = CsysMess.Dm;
        short id = dm.DevInfo.ProId;
        Queue<byte[]> q = new LinkedList<byte[]>();
        // MasterVolSet, MixSet, NoiseGateSet and MainSrcAttenSet take no pre, so pre reaches only
        // the gain, delay, filter, EQ and limiter frames.
        q.add(AmFunBuild.MasterVolSet(id, dm.MainGain, false));
        // Seven frames per output; with 4 outputs the queue holds 1 + 28 + 3 = 32 frames.
        for (int i = 0; i < dm.ChGainList.size(); i++) {
            String key = "Out" + i;
            byte ch = (byte) i;
            q.add(AmFunBuild.ChGainSet(id, pre, ch, dm.ChGainList.get(key), false));
            q.add(AmFunBuild.ChDelaySet(id, pre, ch, dm.DelayList.get(key), false));
            q.add(AmFunBuild.ChHpSet(id, pre, ch, dm.HpList.get(key), false));
            q.add(AmFunBuild.ChLpSet(id, pre, ch, dm.LpList.get(key), false));
            q.add(AmFunBuild.ChEqMultiSet(id, pre, ch, dm.EqList.get(key), false));
            q.add(AmFunBuild.MixSet(id, ch, dm.MixList.get(key), false));
            q.add(AmFunBuild.LimitSet(id, pre, ch, dm.LimitList.get(key), false));
        }
        q.add(AmFunBuild.InEqMultiSet(id, pre, (byte) 0, dm.EqList.get("In"), false));
        q.add(AmFunBuild.NoiseGateSet(id, dm.NoiseGate, false));
        q.add(AmFunBuild.MainSrcAttenSet(id, dm.SrcAtten, false));
        return q;
    }

    /** View of the activity by its id name, e.g. "ll_Out0". */
    public static View getViewByName(Activity activity, String idName) {
        int resId = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(resId);
    }

    /** View under root by its id name. */
    public static View getViewByName(View root, String idName) {
        int resId = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return root.findViewById(resId);
    }

    /**
     * Places the view at (x, y) inside its RelativeLayout parent, keeping its width and height.
     */
    public static void setLayoutXY(View v, int x, int y) {
        // The old params are replaced, not edited: only width and height carry over, so other
        // margins and RelativeLayout rules are dropped.
        RelativeLayout.LayoutParams lp = newParams(v);
        lp.leftMargin = x;
        lp.topMargin = y;
        v.setLayoutParams(lp);
    }

    /** As setLayoutXY, moving only x; the top margin is kept. */
    public static void setLayoutX(View v, int x) {
        RelativeLayout.LayoutParams lp = newParams(v);
        ViewGroup.LayoutParams old = v.getLayoutParams();
        // The old top margin is copied only when the old params carry margins; otherwise it stays
        // 0.
        if (old instanceof ViewGroup.MarginLayoutParams)
            lp.topMargin = ((ViewGroup.MarginLayoutParams) old).topMargin;
        lp.leftMargin = x;
        v.setLayoutParams(lp);
    }

    public static byte[] objectToByteArray(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        // Closing flushes the object stream, so toByteArray must come after close to get the whole
        // data.
        oos.close();
        return bos.toByteArray();
    }

    /** Returns null when the stored class is unknown. */
    public static Object byteArrayToObject(byte[] bytes) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            // The finally block closes the stream on success, on the caught ClassNotFoundException
            // and when an IOException propagates.
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            ois.close();
        }
    }

    /** Writes the settings to <files dir>/sysset.set (not the SD card). */
    public static void saveSysSetToSD(SysSet sysset, Context context) throws IOException {
        byte[] buf = objectToByteArray(sysset);
        // A FileOutputStream opened without append truncates, so each save replaces the previous
        // file.
        FileOutputStream fos = new FileOutputStream(context.getFilesDir().getAbsolutePath() + "/sysset.set");
        try {
            fos.write(buf);
        } finally {
            fos.close();
        }
    }

    /** Delay in ms -> distance in mm (343 mm per ms). */
    public static double MsToMm(double ms) {
        return ms * MM_PER_MS;
    }

    public static double MmtoMs(double mm) {
        return mm / MM_PER_MS;
    }

    /** unit "mm", "in" (inch) or "ms" (unchanged). */
    public static double MsToOther(double ms, String unit) {
        if (unit.equals("mm")) return MsToMm(ms);
        // 2 ms gives 686 mm, about 27.01 in. Units are compared case-sensitively, and anything but
        // "mm" or "in" returns ms unchanged.
        if (unit.equals("in")) return MsToMm(ms) / 25.4;
        return ms;
    }

    public static double OtherToMs(double value, String unit) {
        if (unit.equals("mm")) return MmtoMs(value);
        // Inches are converted to mm first: 27.01 in is 686.05 mm, about 2 ms, the inverse of
        // MsToOther.
        if (unit.equals("in")) return MmtoMs(value * 25.4);
        return value;
    }

    /** padRight("######0.", 10, '0') gives "######0.00". */
    public static String padRight(String src, int totalWidth, char pad) {
        StringBuilder sb = new StringBuilder(src);
        // A src already at or past totalWidth comes back unchanged, never cut.
        while (sb.length() < totalWidth)
            sb.append(pad);
        return sb.toString();
    }

    private static RelativeLayout.LayoutParams newParams(View v) {
        ViewGroup.LayoutParams old = v.getLayoutParams();
        // With no params yet, the view is given WRAP_CONTENT in both directions.
        if (old == null)
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return new RelativeLayout.LayoutParams(old.width, old.height);
    }

    private static P_Hlp newHlp(short fc) {
        P_Hlp h = new P_Hlp();
        h.Fc = fc;
        h.Type = 1;
        h.Bypass = 1;
        return h;
    }

    private static HashMap<Integer, P_Eq> newEqs(String[] fcs, short q) {
        HashMap<Integer, P_Eq> eqs = new HashMap<Integer, P_Eq>();
        // Band i gets key i, so the keys run 0..fcs.length-1 as eqMulti and eqBypass require. trim
        // accepts "31, 63"; a non-numeric value or one above 32767 makes parseShort throw. Gain,
        // Type and Bypass stay 0.
        for (int i = 0; i < fcs.length; i++) {
            P_Eq e = new P_Eq();
            e.Fc = Short.parseShort(fcs[i].trim());
            e.Q = q;
            eqs.put(i, e);
        }
        return eqs;
    }
}
