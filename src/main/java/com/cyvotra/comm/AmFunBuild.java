/*
 * Turns model objects and plain indexes into complete command frames for the device. Each public
 * builder lays out only its payload, often through the eqOne, eqMulti, eqBypass, hlp and putEq
 * helpers. It then passes that payload to frame, which adds the header and checksum and writes the
 * frame if asked. Every 16-bit field goes through put16, so multi-byte values are little-endian
 * throughout. The builders keep no state; the only shared state is CsysMess.Bo, read when a frame
 * is written, so frames built with send == false can be queued and written later.
 */
package com.cyvotra.comm;

import com.cyvotra.mode.M_Gain;
import com.cyvotra.mode.M_Mix;
import com.cyvotra.mode.M_NoiseGate;
import com.cyvotra.mode.M_Pw;
import com.cyvotra.mode.M_SrcAtten;
import com.cyvotra.mode.P_Delay;
import com.cyvotra.mode.P_Eq;
import com.cyvotra.mode.P_Gain;
import com.cyvotra.mode.P_Hlp;
import com.cyvotra.mode.P_Limit;
import com.ixreno.BleOpt;

import java.nio.charset.Charset;
import java.util.HashMap;

import static com.cyvotra.comm.CFunIndex.*;

/**
 * 命令帧组装: [0x55, Addr 0, ProId LE16, FunId LE16, Len LE16, payload, CheckSum LE16].
 * Every builder returns the whole frame; with send == true it is also queued on CsysMess.Bo.
 */
public class AmFunBuild {

    //---------------------------------------------------------------- 设备
    /** 广播帧: who are you (0x0003, ProId 0), always sent. */
    public static byte[] SendBroadcast() {
        // Even here the write happens only when CsysMess.Bo is set; with no connection the frame
        // is just returned.
        return frame((short) 0, FUN_DEV_INFO_GET, true);
    }

    public static byte[] PwGet(short proId, boolean send) {
        return frame(proId, FUN_PASSWORD_GET, send);
    }

    /** The password goes out as 8 bytes, zero padded or truncated. */
    public static byte[] PwSet(short proId, M_Pw pw, boolean send) {
        byte[] p = new byte[8];
        // At most 8 bytes are copied and the rest of p stays zero. A 5-byte password leaves bytes
        // 5..7 zero; a 10-byte one loses its last 2.
        System.arraycopy(pw.PwChars, 0, p, 0, Math.min(p.length, pw.PwChars.length));
        return frame(proId, FUN_PASSWORD_SET, send, p);
    }

    public static byte[] FacReset(short proId, boolean send) {
        return frame(proId, FUN_DEV_RESET, send);
    }

    public static byte[] VoltageGet(short proId, boolean send) {
        return frame(proId, FUN_AM_VOLTAGE_GET, send);
    }

    //---------------------------------------------------------------- 预置点
    public static byte[] PstInfoGet(short proId, boolean send) {
        return frame(proId, FUN_PRESET_INFO_GET, send);
    }

    public static byte[] PstNamesGet(short proId, boolean send) {
        return frame(proId, FUN_PRESET_NAME_MULTI_GET, send);
    }

    /** [pindex, name as 20 ISO-8859-1 bytes, zero padded] */
    public static byte[] PstSave(short proId, byte pindex, String name, boolean send) {
        byte[] p = new byte[21];
        p[0] = pindex;
        // Characters outside ISO-8859-1 become '?' through getBytes' replacement, and names past
        // 20 bytes are cut. A 6-character name fills p[1..6] and leaves bytes 7..20 zero.
        byte[] n = name.getBytes(Charset.forName("ISO-8859-1"));
        System.arraycopy(n, 0, p, 1, Math.min(20, n.length));
        return frame(proId, FUN_PRESET_SAVE, send, p);
    }

    public static byte[] PstLoad(short proId, byte pindex, boolean send) {
        return frame(proId, FUN_PRESET_LOAD, send, pindex);
    }

    //---------------------------------------------------------------- 增益
    public static byte[] ChGainsGet(short proId, byte pre, byte chCount, boolean send) {
        return frame(proId, FUN_AM_GAIN_MULTI_GET, send, pre, chCount);
    }

    public static byte[] ChGainSet(short proId, byte pre, byte chId, P_Gain g, boolean send) {
        // The zeros at offsets 2..3 are placeholders that put16 fills. Gain -600 is 0xFDA8, stored
        // as A8 FD.
        byte[] p = {pre, chId, 0, 0, g.Mute, g.Phase};
        put16(p, 2, g.Gain);
        return frame(proId, FUN_AM_GAIN_SET, send, p);
    }

    public static byte[] MasterVolGet(short proId, byte pre, boolean send) {
        return frame(proId, FUN_AM_MASTERVOL_GET, send, pre);
    }

    public static byte[] MasterVolSet(short proId, M_Gain g, boolean send) {
        // Same layout as ChGainSet without pre and channel, so the gain starts at offset 0:
        // [GainLo, GainHi, Mute, Phase].
        byte[] p = {0, 0, g.Mute, g.Phase};
        put16(p, 0, g.Gain);
        return frame(proId, FUN_AM_MASTERVOL_SET, send, p);
    }

    //---------------------------------------------------------------- 延时
    public static byte[] ChDelaysGet(short proId, byte pre, byte chCount, boolean send) {
        return frame(proId, FUN_AM_DELAY_MULTI_GET, send, pre, chCount);
    }

    public static byte[] ChDelaySet(short proId, byte pre, byte chId, P_Delay d, boolean send) {
        // The layout is [pre, ch, TimeLo, TimeHi, Bypass]; Time 150 goes out as 96 00.
        byte[] p = {pre, chId, 0, 0, d.Bypass};
        put16(p, 2, d.Time);
        return frame(proId, FUN_AM_DELAY_SET, send, p);
    }

    //---------------------------------------------------------------- 输出 EQ
    public static byte[] ChEqsGet(short proId, byte pre, byte chId, boolean send) {
        // Unlike the other multi-gets, the last byte is one channel id, so reading every output's
        // EQ takes one frame per channel.
        return frame(proId, FUN_AM_EQ_MULTI_GET, send, pre, chId);
    }

    public static byte[] ChEqSet(short proId, byte pre, byte chId, byte eqIndex, P_Eq e, boolean send) {
        return eqOne(proId, FUN_AM_EQ_SET, pre, chId, eqIndex, e, send);
    }

    public static byte[] ChEqMultiSet(short proId, byte pre, byte chId, HashMap<Integer, P_Eq> eqs, boolean send) {
        return eqMulti(proId, FUN_AM_EQ_MULTI_SET, pre, chId, eqs, send);
    }

    public static byte[] ChEqMultiBpSet(short proId, byte pre, byte chId, HashMap<Integer, P_Eq> eqs, boolean send) {
        return eqBypass(proId, FUN_AM_EQ_BYPASS_SET, pre, chId, eqs, send);
    }

    public static byte[] ChEqReset(short proId, byte pre, byte chId, boolean send) {
        return frame(proId, FUN_AM_EQ_RESET, send, pre, chId);
    }

    //---------------------------------------------------------------- 输入 EQ
    public static byte[] InEqsGet(short proId, byte pre, byte chId, boolean send) {
        return frame(proId, FUN_AM_EQ_IN_MULTI_GET, send, pre, chId);
    }

    public static byte[] InEqSet(short proId, byte pre, byte chId, byte eqIndex, P_Eq e, boolean send) {
        return eqOne(proId, FUN_AM_EQ_IN_SET, pre, chId, eqIndex, e, send);
    }

    public static byte[] InEqMultiSet(short proId, byte pre, byte chId, HashMap<Integer, P_Eq> eqs, boolean send) {
        return eqMulti(proId, FUN_AM_EQ_IN_MULTI_SET, pre, chId, eqs, send);
    }

    public static byte[] InEqMultiBpSet(short proId, byte pre, byte chId, HashMap<Integer, P_Eq> eqs, boolean send) {
        return eqBypass(proId, FUN_AM_EQ_IN_BYPASS_SET, pre, chId, eqs, send);
    }

    public static byte[] InEqReset(short proId, byte pre, byte chId, boolean send) {
        return frame(proId, FUN_AM_EQ_IN_RESET, send, pre, chId);
    }

    //---------------------------------------------------------------- 高通/低通
    public static byte[] ChHpsGet(short proId, byte pre, byte chCount, boolean send) {
        return frame(proId, FUN_AM_HPF_MULTI_GET, send, pre, chCount);
    }

    public static byte[] ChHpSet(short proId, byte pre, byte chId, P_Hlp hp, boolean send) {
        return hlp(proId, FUN_AM_HPF_SET, pre, chId, hp, send);
    }

    public static byte[] ChLpsGet(short proId, byte pre, byte chCount, boolean send) {
        return frame(proId, FUN_AM_LPF_MULTI_GET, send, pre, chCount);
    }

    public static byte[] ChLpSet(short proId, byte pre, byte chId, P_Hlp lp, boolean send) {
        return hlp(proId, FUN_AM_LPF_SET, pre, chId, lp, send);
    }

    //---------------------------------------------------------------- 限幅
    public static byte[] LimitsGet(short proId, byte pre, byte chCount, boolean send) {
        return frame(proId, FUN_AM_LIMITER_MULTI_GET, send, pre, chCount);
    }

    public static byte[] LimitSet(short proId, byte pre, byte chId, P_Limit l, boolean send) {
        // The payload is pre and ch, then threshold, attack and release as little-endian pairs at
        // offsets 2, 4 and 6.
        byte[] p = new byte[8];
        p[0] = pre;
        p[1] = chId;
        put16(p, 2, l.Thrd);
        put16(p, 4, l.Attack);
        put16(p, 6, l.Release);
        return frame(proId, FUN_AM_LIMITER_SET, send, p);
    }

    public static byte[] LimitStaGet(short proId, byte chCount, boolean send) {
        // The payload is just [chCount], with no preset byte.
        return frame(proId, FUN_AM_LIMITER_STATUS_GET, send, chCount);
    }

    //---------------------------------------------------------------- 噪音门
    public static byte[] NoiseGateGet(short proId, byte pre, boolean send) {
        return frame(proId, FUN_AM_NG_GET, send, pre);
    }

    public static byte[] NoiseGateSet(short proId, M_NoiseGate ng, boolean send) {
        // The threshold goes first, low byte first, then Bypass: Thd -90 becomes A6 FF followed by
        // the bypass byte.
        byte[] p = {0, 0, ng.Bypass};
        put16(p, 0, ng.Thd);
        return frame(proId, FUN_AM_NG_SET, send, p);
    }

    //---------------------------------------------------------------- 混音/信号源衰减
    public static byte[] MixsGet(short proId, byte pre, byte chCount, boolean send) {
        return frame(proId, FUN_AM_MIXERS_MULTI_GET, send, pre, chCount);
    }

    /** [ch, inCnt, Gain(In0)..Gain(In inCnt-1)], no pre byte. */
    public static byte[] MixSet(short proId, byte chId, HashMap<String, M_Mix> mixes, boolean send) {
        int cnt = mixes.size();
        byte[] p = new byte[2 + cnt];
        p[0] = chId;
        p[1] = (byte) cnt;
        // Inputs are looked up by the keys "In0".."In{cnt-1}", so the map must hold exactly those
        // keys; a missing key makes get return null and reading Gain throws NullPointerException.
        // Two inputs with gains 100 and 0 give the payload [ch, 02, 64, 00].
        for (int i = 0; i < cnt; i++)
            p[2 + i] = mixes.get("In" + i).Gain;
        return frame(proId, FUN_AM_MIXERS_SET, send, p);
    }

    public static byte[] MainSrcAttenGet(short proId, byte pre, boolean send) {
        return frame(proId, FUN_AM_MAIN_SRC_ATTEN_GET, send, pre);
    }

    public static byte[] MainSrcAttenSet(short proId, M_SrcAtten a, boolean send) {
        // The single attenuation byte is the whole payload, with no preset byte.
        return frame(proId, FUN_AM_MAIN_SRC_ATTEN_SET, send, a.Value);
    }

    //---------------------------------------------------------------- helpers
    /** [pre, ch, idx, 0, Fc, Gain, Q, Type, Bypass] */
    private static byte[] eqOne(short proId, short fun, byte pre, byte chId, byte eqIndex, P_Eq e, boolean send) {
        // Twelve bytes in all: four header bytes, the fourth left zero, then one 8-byte band that
        // putEq writes at offset 4.
        byte[] p = {pre, chId, eqIndex, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        putEq(p, 4, e);
        return frame(proId, fun, send, p);
    }

    /** [pre, ch, cnt, 0, cnt x band], bands 0..cnt-1 */
    private static byte[] eqMulti(short proId, short fun, byte pre, byte chId, HashMap<Integer, P_Eq> eqs, boolean send) {
        int cnt = eqs.size();
        // Four header bytes plus 8 per band: 10 bands give an 84-byte payload and a 94-byte frame.
        byte[] p = new byte[4 + 8 * cnt];
        p[0] = pre;
        p[1] = chId;
        p[2] = (byte) cnt;
        // Bands are fetched by Integer keys 0..cnt-1, so the keys must be exactly that range, and
        // the payload order follows the key rather than the map's iteration order.
        for (int i = 0; i < cnt; i++)
            putEq(p, 4 + 8 * i, eqs.get(i));
        return frame(proId, fun, send, p);
    }

    /** [pre, ch, cnt, 0, cnt x Bypass] */
    private static byte[] eqBypass(short proId, short fun, byte pre, byte chId, HashMap<Integer, P_Eq> eqs, boolean send) {
        int cnt = eqs.size();
        // Four header bytes plus one bypass byte per band, so 10 bands give a 14-byte payload;
        // keys must run 0..cnt-1 as in eqMulti.
        byte[] p = new byte[4 + cnt];
        p[0] = pre;
        p[1] = chId;
        p[2] = (byte) cnt;
        for (int i = 0; i < cnt; i++)
            p[4 + i] = eqs.get(i).Bypass;
        return frame(proId, fun, send, p);
    }

    /** [pre, ch, Fc, Type, Bypass] */
    private static byte[] hlp(short proId, short fun, byte pre, byte chId, P_Hlp h, boolean send) {
        // The layout is [pre, ch, FcLo, FcHi, Type, Bypass]; Fc 20000 is 0x4E20, sent as 20 4E.
        byte[] p = {pre, chId, 0, 0, h.Type, h.Bypass};
        put16(p, 2, h.Fc);
        return frame(proId, fun, send, p);
    }

    private static void putEq(byte[] p, int off, P_Eq e) {
        put16(p, off, e.Fc);
        put16(p, off + 2, e.Gain);
        put16(p, off + 4, e.Q);
        p[off + 6] = e.Type;
        p[off + 7] = e.Bypass;
    }

    /** 16-bit value, low byte first. */
    private static void put16(byte[] b, int off, int v) {
        // The cast keeps bits 0..7 and the shifted cast keeps bits 8..15, and anything above 16
        // bits is dropped, so 0x1234 is stored as 34 12.
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    /**
     * Builds the whole frame around the payload; the checksum is the two's complement of the
     * payload byte sum. Queued on CsysMess.Bo when send is true.
     */
    private static byte[] frame(short proId, short fun, boolean send, byte... payload) {
        int n = payload.length;
        // Eight header bytes plus the payload plus a 2-byte checksum; an empty payload gives a
        // 10-byte frame.
        byte[] f = new byte[n + 10];
        f[0] = 0x55;
        f[1] = 0;
        put16(f, 2, proId);
        put16(f, 4, fun);
        put16(f, 6, n);
        System.arraycopy(payload, 0, f, 8, n);
        int sum = 0;
        // Each byte is masked to 0..255 before adding, and the header is not summed. For the
        // payload {01, 02} the sum is 3 and ~3 + 1 is -3, so put16 stores FD FF, making payload
        // sum plus checksum 0 modulo 65536. An empty payload gets the checksum 00 00.
        for (byte b : payload)
            sum += b & 0xFF;
        put16(f, 8 + n, ~sum + 1);
        // Bo is read once into a local, so the null check and the write use the same object; with
        // send == false or no connection the frame is only returned.
        BleOpt bo = CsysMess.Bo;
        if (send && bo != null)
            bo.Write(f);
        return f;
    }
}
