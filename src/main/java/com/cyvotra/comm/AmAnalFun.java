/*
 * Decodes device reply frames into the shared model CsysMess.Dm. Each static method handles one
 * kind of message: it reads fixed offsets starting at byte 8, writes the fields into the matching
 * Dm entry and returns nothing. Values are either single signed bytes or signed shorts, built by
 * swapping the two wire bytes into a big-endian ByteBuffer. Per-channel entries are looked up by
 * the key "Out" plus the channel number, or by "In". Only the preset-name parsers check the frame
 * length, so elsewhere a short frame throws ArrayIndexOutOfBoundsException partway through, after
 * the earlier fields have already been written.
 */
package com.cyvotra.comm;

import java.nio.Buffer;
import java.nio.ByteBuffer;

// Payload starts at byte 8; 16-bit values arrive low byte first.
public class AmAnalFun {
    /**
     * Reads the product id from bytes 8 and 9, then one byte each for address, the three version
     * parts, year, month and date at bytes 10 to 16, so the frame needs at least 17 bytes.
     */
    public static void AnalInfo(byte[] rdata) {
        int ptr = 9-1;

        byte [] m_int = new byte[2];
        // The first wire byte goes to m_int[1] and the second to m_int[0]. A new ByteBuffer is
        // big-endian, so m_int[0] becomes the high byte. Wire bytes 0x34 0x12 give 0x1234 = 4660,
        // and 0xFF 0xFF give -1 because getShort is signed.
        m_int[1] = rdata[ptr];ptr++;
        m_int[0] = rdata[ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(m_int);
        ((Buffer) bb).position(0);
        // put left the position at 2, so the buffer is rewound first, since getShort at position 2
        // would throw BufferUnderflowException. Casting to Buffer binds the call to the method
        // declared on Buffer rather than the covariant override that newer JDKs add to ByteBuffer.
        CsysMess.Dm.DevInfo.ProId = bb.getShort();

        // Pre-increment moves each read forward one byte, so Addr comes from byte 10, right after
        // the two id bytes.
        CsysMess.Dm.DevInfo.Addr  = rdata[++ptr];
        CsysMess.Dm.DevInfo.Ver1  = rdata[++ptr];
        CsysMess.Dm.DevInfo.Ver2  = rdata[++ptr];
        CsysMess.Dm.DevInfo.Ver3  = rdata[++ptr];
        CsysMess.Dm.DevInfo.Year  = rdata[++ptr];
        CsysMess.Dm.DevInfo.Month = rdata[++ptr];
        CsysMess.Dm.DevInfo.Date  = rdata[++ptr];
    }
    /**
     * Copies exactly PwChars.length bytes starting at byte 8 into the existing PwChars array,
     * overwriting it in place. If the frame is shorter than 8 plus that length, arraycopy throws
     * IndexOutOfBoundsException and copies nothing.
     */
    public static void AnalPw(byte[] rdata) {
        int ptr = 9-1;

        System.arraycopy(rdata, ptr, CsysMess.Dm.DevPw.PwChars, 0, CsysMess.Dm.DevPw.PwChars.length);
    }
    /**
     * Layout: StartUp at byte 8, Current at byte 9, and Valid as a low-first short at bytes 10 and
     * 11.
     */
    public static void AnalPstInfo(byte[] rdata) {
        int ptr = 9-1;

        CsysMess.Dm.PstInfo.StartUp = rdata[ptr];

        CsysMess.Dm.PstInfo.Current = rdata[++ptr];

        byte[] w_int = new byte[2];
        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.PstInfo.Valid = bb.getShort();

        // Valids runs only after Valid has been stored, so it sees this frame's value rather than
        // the previous one.
        CsysMess.Dm.PstInfo.Valids();
    }
    /**
     * Byte 8 is the preset slot and bytes 9 to 28 hold a fixed 20-byte name.
     */
    public static void AnalPstName(byte[] rdata) {
        int ptr = 9-1;

        byte index = rdata[ptr];
        byte[] c_char = new byte[20];
        // The guard needs 8 + 1 + 20 = 29 bytes and a slot inside PstNames, otherwise nothing is
        // stored. Because byte is signed, any wire value of 0x80 or above reads as negative and is
        // rejected here.
        if (index < 0 || index >= CsysMess.Dm.PstNames.length || ptr + 1 + c_char.length > rdata.length) {
            return;
        }
        System.arraycopy(rdata,ptr+1, c_char, 0,c_char.length);
        char[] c = OptUtils.getChars(c_char);
        // trim drops leading and trailing characters at or below U+0020, so zero or space padding
        // in the 20-byte field does not reach the stored name.
        String PstName = new String(c).trim();
        CsysMess.Dm.PstNames[index] = PstName;
    }
    /**
     * Byte 8 holds the record count. Each record is one slot byte plus a 20-byte name, 21 bytes in
     * all, starting at byte 9; two records occupy bytes 9 to 29 and 30 to 50.
     */
    public static void AnalPstNames(byte[] rdata) {
        int ptr = 9-1;

        byte PstCnt = rdata[ptr];

        ptr++;
        for(byte i=0;i<PstCnt;i++) {
            byte[] c_char = new byte[20];
            // A record that would run past the end of the frame stops the loop, so a frame shorter
            // than its count claims keeps only the names read before that point.
            if (ptr + 1 + c_char.length > rdata.length) {
                break;
            }
            byte index = rdata[ptr];
            if (index < 0 || index >= CsysMess.Dm.PstNames.length) {
                // A slot outside PstNames still advances the full 21 bytes, so the next record
                // stays aligned.
                ptr += 1 + c_char.length;
                continue;
            }
            // ++ptr steps over the slot byte and the += below steps over the name, giving the same
            // 21-byte stride as the skip branch.
            System.arraycopy(rdata,++ptr, c_char, 0,c_char.length);
            char[] c = OptUtils.getChars(c_char);
            String PstName = new String(c).trim();
            CsysMess.Dm.PstNames[index] = PstName;
            ptr+=c_char.length;
        }
    }
    /**
     * Byte 8 is skipped; the channel number is byte 9, Gain is bytes 10 and 11, Mute is byte 12
     * and Phase is byte 13.
     */
    public static void AnalChGain(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        // Channel byte 2 gives the key Out2; the number is concatenated with its sign, so a
        // negative byte gives a key such as Out-1.
        String key = "Out" + ChIndex;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.ChGainList.get(key).Gain = bb.getShort();

        CsysMess.Dm.ChGainList.get(key).Mute = rdata[++ptr];
        CsysMess.Dm.ChGainList.get(key).Phase = rdata[++ptr];
    }
    /**
     * The channel count is byte 9, and four-byte records follow from byte 10, assigned to Out0,
     * Out1 and so on in order; with a count of 2, Out1 reads bytes 14 to 17.
     */
    public static void AnalChGains(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChCnt = rdata[ptr];

        // A zero or negative count leaves every entry unchanged.
        for(byte i=0;i<ChCnt;i++){
            String key = "Out" + i;

            byte[] w_int = new byte[2];
            w_int[1] = rdata[++ptr];
            w_int[0] = rdata[++ptr];
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.put(w_int);
            ((Buffer) bb).position(0);
            CsysMess.Dm.ChGainList.get(key).Gain = bb.getShort();

            CsysMess.Dm.ChGainList.get(key).Mute = rdata[++ptr];
            CsysMess.Dm.ChGainList.get(key).Phase = rdata[++ptr];
        }
    }
    /**
     * Same header as AnalChGain: channel at byte 9, Time at bytes 10 and 11, Bypass at byte 12.
     */
    public static void AnalChDelay(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        String key = "Out" + ChIndex;

        byte[] w_int = new byte[2];

        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.DelayList.get(key).Time = bb.getShort();

        CsysMess.Dm.DelayList.get(key).Bypass = rdata[++ptr];
    }
    /**
     * The count sits at byte 9, followed by three-byte records from byte 10, one per channel from
     * Out0 upward.
     */
    public static void AnalChDelays(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChCnt = rdata[ptr];

        for(byte i=0;i<ChCnt;i++){
            String key = "Out" + i;

            byte[] w_int = new byte[2];
            w_int[1] = rdata[++ptr];
            w_int[0] = rdata[++ptr];
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.put(w_int);
            ((Buffer) bb).position(0);
            CsysMess.Dm.DelayList.get(key).Time = bb.getShort();

            CsysMess.Dm.DelayList.get(key).Bypass = rdata[++ptr];
        }
    }
    /**
     * The bare ptr++ plus the first ++ptr skip both byte 8 and byte 9, so X comes from bytes 10
     * and 11, Y from bytes 12 and 13, and Mode from byte 14.
     */
    public static void AnalChDelayMode(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte[] m_int = new byte[2];

        m_int[1] = rdata[++ptr];
        m_int[0] = rdata[++ptr];
        ByteBuffer bb_m = ByteBuffer.allocate(2);
        bb_m.put(m_int);
        ((Buffer) bb_m).position(0);
        CsysMess.Dm.DelayMode.X = bb_m.getShort();

        // m_int can be reused because put copies its bytes into the buffer; a fresh buffer is
        // allocated because the old one has already been read to its end.
        m_int[1] = rdata[++ptr];
        m_int[0] = rdata[++ptr];
        bb_m = ByteBuffer.allocate(2);
        bb_m.put(m_int);
        ((Buffer) bb_m).position(0);
        CsysMess.Dm.DelayMode.Y = bb_m.getShort();

        CsysMess.Dm.DelayMode.Mode = rdata[++ptr];
    }
    /**
     * Layout: channel at byte 9, band index at byte 10, byte 11 skipped by the bare ptr++, then Fc
     * at 12 and 13, Gain at 14 and 15, Q at 16 and 17, Type at 18 and Bypass at 19.
     */
    public static void AnalInEq(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        String key = "In";

        // The band index selects the entry by position within the band list stored under key In.
        int EqIndex = rdata[++ptr];
        ptr++;

        ByteBuffer bb_w;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        bb_w = ByteBuffer.allocate(2);
        bb_w.put(w_int);
        ((Buffer) bb_w).position(0);
        CsysMess.Dm.EqList.get(key).get(EqIndex).Fc = bb_w.getShort();

        byte[] m_int = new byte[2];
        m_int[1] = rdata[++ptr];
        m_int[0] = rdata[++ptr];
        ByteBuffer bb_m = ByteBuffer.allocate(2);
        bb_m.put(m_int);
        ((Buffer) bb_m).position(0);
        CsysMess.Dm.EqList.get(key).get(EqIndex).Gain = bb_m.getShort();

        byte[] q_int = new byte[2];
        q_int[1] = rdata[++ptr];
        q_int[0] = rdata[++ptr];
        ByteBuffer bb_q = ByteBuffer.allocate(2);
        bb_q.put(q_int);
        ((Buffer) bb_q).position(0);
        CsysMess.Dm.EqList.get(key).get(EqIndex).Q = bb_q.getShort();

        CsysMess.Dm.EqList.get(key).get(EqIndex).Type = rdata[++ptr];
        CsysMess.Dm.EqList.get(key).get(EqIndex).Bypass = rdata[++ptr];
    }
    /**
     * Byte 10 is the band count and byte 11 is skipped; 8-byte band records start at byte 12 and
     * fill positions 0 upward, so band 1 starts at byte 20.
     */
    public static void AnalInEqs(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        String key = "In";

        byte EqCnt = rdata[++ptr];

        ptr++;
        for(int i=0;i<EqCnt;i++){
            ByteBuffer bb_w;

            byte[] w_int = new byte[2];
            w_int[1] = rdata[++ptr];
            w_int[0] = rdata[++ptr];
            bb_w = ByteBuffer.allocate(2);
            bb_w.put(w_int);
            ((Buffer) bb_w).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Fc = bb_w.getShort();

            byte[] m_int = new byte[2];
            m_int[1] = rdata[++ptr];
            m_int[0] = rdata[++ptr];
            ByteBuffer bb_m = ByteBuffer.allocate(2);
            bb_m.put(m_int);
            ((Buffer) bb_m).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Gain = bb_m.getShort();

            byte[] q_int = new byte[2];
            q_int[1] = rdata[++ptr];
            q_int[0] = rdata[++ptr];
            ByteBuffer bb_q = ByteBuffer.allocate(2);
            bb_q.put(q_int);
            ((Buffer) bb_q).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Q = bb_q.getShort();

            CsysMess.Dm.EqList.get(key).get(i).Type = rdata[++ptr];
            CsysMess.Dm.EqList.get(key).get(i).Bypass = rdata[++ptr];
        }
    }
    /**
     * Same layout as AnalInEq, but the band list is chosen by output channel, so a byte 9 of 3
     * selects key Out3.
     */
    public static void AnalEq(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        String key = "Out" + ChIndex;

        int EqIndex = rdata[++ptr];
        ptr++;

        ByteBuffer bb_w;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        bb_w = ByteBuffer.allocate(2);
        bb_w.put(w_int);
        ((Buffer) bb_w).position(0);
        CsysMess.Dm.EqList.get(key).get(EqIndex).Fc = bb_w.getShort();

        byte[] m_int = new byte[2];
        m_int[1] = rdata[++ptr];
        m_int[0] = rdata[++ptr];
        ByteBuffer bb_m = ByteBuffer.allocate(2);
        bb_m.put(m_int);
        ((Buffer) bb_m).position(0);
        CsysMess.Dm.EqList.get(key).get(EqIndex).Gain = bb_m.getShort();

        byte[] q_int = new byte[2];
        q_int[1] = rdata[++ptr];
        q_int[0] = rdata[++ptr];
        ByteBuffer bb_q = ByteBuffer.allocate(2);
        bb_q.put(q_int);
        ((Buffer) bb_q).position(0);
        CsysMess.Dm.EqList.get(key).get(EqIndex).Q = bb_q.getShort();

        CsysMess.Dm.EqList.get(key).get(EqIndex).Type = rdata[++ptr];
        CsysMess.Dm.EqList.get(key).get(EqIndex).Bypass = rdata[++ptr];
    }
    /**
     * Same layout as AnalInEqs for the output channel named by byte 9: EqCnt at byte 10, then
     * 8-byte bands from byte 12.
     */
    public static void AnalEqs(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        String key = "Out" + ChIndex;

        byte EqCnt = rdata[++ptr];

        ptr++;
        for(int i=0;i<EqCnt;i++){
            ByteBuffer bb_w;

            byte[] w_int = new byte[2];
            w_int[1] = rdata[++ptr];
            w_int[0] = rdata[++ptr];
            bb_w = ByteBuffer.allocate(2);
            bb_w.put(w_int);
            ((Buffer) bb_w).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Fc = bb_w.getShort();

            byte[] m_int = new byte[2];
            m_int[1] = rdata[++ptr];
            m_int[0] = rdata[++ptr];
            ByteBuffer bb_m = ByteBuffer.allocate(2);
            bb_m.put(m_int);
            ((Buffer) bb_m).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Gain = bb_m.getShort();

            byte[] q_int = new byte[2];
            q_int[1] = rdata[++ptr];
            q_int[0] = rdata[++ptr];
            ByteBuffer bb_q = ByteBuffer.allocate(2);
            bb_q.put(q_int);
            ((Buffer) bb_q).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Q = bb_q.getShort();

            CsysMess.Dm.EqList.get(key).get(i).Type = rdata[++ptr];
            CsysMess.Dm.EqList.get(key).get(i).Bypass = rdata[++ptr];
        }
    }
    /**
     * Channel at byte 9, Fc at bytes 10 and 11, Type at byte 12 and Bypass at byte 13.
     */
    public static void AnalChHp(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        String key = "Out" + ChIndex;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.HpList.get(key).Fc = bb.getShort();

        CsysMess.Dm.HpList.get(key).Type = rdata[++ptr];
        CsysMess.Dm.HpList.get(key).Bypass = rdata[++ptr];
    }
    /**
     * Count at byte 9, then 4-byte records from byte 10 for Out0 upward.
     */
    public static void AnalChHps(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChCnt = rdata[ptr];

        for(byte i=0;i<ChCnt;i++){
            String key = "Out" + i;

            byte[] w_int = new byte[2];
            w_int[1] = rdata[++ptr];
            w_int[0] = rdata[++ptr];
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.put(w_int);
            ((Buffer) bb).position(0);
            CsysMess.Dm.HpList.get(key).Fc = bb.getShort();

            CsysMess.Dm.HpList.get(key).Type = rdata[++ptr];
            CsysMess.Dm.HpList.get(key).Bypass = rdata[++ptr];
        }
    }
    /**
     * Same byte layout as AnalChHp, writing to LpList instead.
     */
    public static void AnalChLp(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        String key = "Out" + ChIndex;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.LpList.get(key).Fc = bb.getShort();

        CsysMess.Dm.LpList.get(key).Type = rdata[++ptr];
        CsysMess.Dm.LpList.get(key).Bypass = rdata[++ptr];
    }
    /**
     * Same record layout as AnalChHps, writing to LpList.
     */
    public static void AnalChLps(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChCnt = rdata[ptr];

        for(byte i=0;i<ChCnt;i++){
            String key = "Out" + i;

            byte[] w_int = new byte[2];
            w_int[1] = rdata[++ptr];
            w_int[0] = rdata[++ptr];
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.put(w_int);
            ((Buffer) bb).position(0);
            CsysMess.Dm.LpList.get(key).Fc = bb.getShort();

            CsysMess.Dm.LpList.get(key).Type = rdata[++ptr];
            CsysMess.Dm.LpList.get(key).Bypass = rdata[++ptr];
        }
    }
    /**
     * Unlike most per-channel messages, the channel number sits directly at byte 8, followed by
     * Site, Side and Spk at bytes 9 to 11.
     */
    public static void AnalOutMode(byte[] rdata) {
        int ptr = 9-1;

        byte ChIndex = rdata[ptr];
        String key = "Out" + ChIndex;

        CsysMess.Dm.OutModeList.get(key).Site = rdata[++ptr];
        CsysMess.Dm.OutModeList.get(key).Side = rdata[++ptr];
        CsysMess.Dm.OutModeList.get(key).Spk  = rdata[++ptr];
    }
    /**
     * Count at byte 8, then 3-byte records from byte 9.
     */
    public static void AnalOutModes(byte[] rdata) {
        int ptr = 9-1;
        byte ChCnt = rdata[ptr];

        ptr++;
        for(byte i=0;i<ChCnt;i++) {
            String key = "Out" + i;

            // The first field is read at ptr without an increment, and the trailing ptr++ moves to
            // the first byte of the next record.
            CsysMess.Dm.OutModeList.get(key).Site = rdata[ptr];
            CsysMess.Dm.OutModeList.get(key).Side = rdata[++ptr];
            CsysMess.Dm.OutModeList.get(key).Spk  = rdata[++ptr];

            ptr++;
        }
    }
    /**
     * Byte 8 selects the booster entry and is also copied into its Index field; Value comes from
     * bytes 9 and 10.
     */
    public static void AnalBooster(byte[] rdata) {
        int ptr = 9-1;

        byte BoosterIndex = rdata[ptr];

        CsysMess.Dm.BoosterList.get(BoosterIndex).Index = BoosterIndex;
        ByteBuffer bb;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.BoosterList.get(BoosterIndex).Value = bb.getShort();
    }
    /**
     * Count at byte 8, then 2-byte values from byte 9. Entry i gets Index i, so after this call
     * each Index field matches its position.
     */
    public static void AnalBoosters(byte[] rdata) {
        int ptr = 9-1;
        byte BoosterCnt = rdata[ptr];

        for(byte i=0;i<BoosterCnt;i++) {
            CsysMess.Dm.BoosterList.get(i).Index = i;
            byte[] w_int = new byte[2];
            w_int[1] = rdata[++ptr];
            w_int[0] = rdata[++ptr];
            ByteBuffer bb = ByteBuffer.allocate(2);
            bb.put(w_int);
            ((Buffer) bb).position(0);
            CsysMess.Dm.BoosterList.get(i).Value = bb.getShort();
        }
    }
    /**
     * Gain comes from bytes 8 and 9, then Mute from byte 10 and Phase from byte 11; no channel
     * byte comes before them.
     */
    public static void AnalMainGain(byte[] rdata) {
        int ptr = 9-1;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[ptr];
        w_int[0] = rdata[++ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.MainGain.Gain = bb.getShort();

        CsysMess.Dm.MainGain.Mute = rdata[++ptr];
        CsysMess.Dm.MainGain.Phase = rdata[++ptr];
    }
    /**
     * TimeOn comes from bytes 8 and 9 and TimeOff from bytes 10 and 11, each a signed low-first
     * short.
     */
    public static void AnalRemDelay(byte[] rdata) {
        int ptr = 9-1;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[ptr];
        w_int[0] = rdata[++ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.RemDelay.TimeOn = bb.getShort();

        byte[] w_int_off = new byte[2];
        w_int_off[1] = rdata[++ptr];
        w_int_off[0] = rdata[++ptr];
        ByteBuffer bb_off = ByteBuffer.allocate(2);
        bb_off.put(w_int_off);
        ((Buffer) bb_off).position(0);
        CsysMess.Dm.RemDelay.TimeOff = bb_off.getShort();
    }
    /**
     * Threshold from bytes 8 and 9, Bypass from byte 10.
     */
    public static void AnalNoiseGate(byte[] rdata) {
        int ptr = 9-1;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[ptr];
        w_int[0] = rdata[++ptr];
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.NoiseGate.Thd = bb.getShort();

        CsysMess.Dm.NoiseGate.Bypass = rdata[++ptr];
    }
    /**
     * Two single-byte source selections at bytes 8 and 9.
     */
    public static void AnalInSrc(byte[] rdata) {
        int ptr = 9-1;

        CsysMess.Dm.InSrc.InSrc1 = rdata[ptr];
        CsysMess.Dm.InSrc.InSrc2 = rdata[++ptr];
    }
    /**
     * Output channel at byte 8 and input count at byte 9, then one signed gain byte per input from
     * byte 10, stored under In0, In1 and so on for that output.
     */
    public static void AnalMix(byte[] rdata) {
        int ptr = 9-1;

        byte ChIndex = rdata[ptr];
        String key = "Out" + ChIndex;

        byte MixInCnt = rdata[++ptr];

        ptr++;
        for(int i=0;i<MixInCnt;i++){
            String ikey = "In" + i;
            CsysMess.Dm.MixList.get(key).get(ikey).Gain = rdata[ptr];

            ptr++;
        }
    }
    /**
     * Records vary in length: each output block is a count byte followed by that many gain bytes,
     * so ptr carries over from block to block. With ChCnt 2 and a first count of 3, the Out0 gains
     * are bytes 10 to 12 and the Out1 count is byte 13.
     */
    public static void AnalMixs(byte[] rdata) {
        int ptr = 9-1;

        byte ChCnt = rdata[ptr];

        ptr++;
        for(byte i=0;i<ChCnt;i++) {
            String key = "Out" + i;

            byte MixInCnt = rdata[ptr];

            ptr++;
            for(byte j=0;j<MixInCnt;j++){
                String ikey = "In" + j;
                CsysMess.Dm.MixList.get(key).get(ikey).Gain = rdata[ptr];

                ptr++;
            }
        }
    }
    /**
     * A single signed byte at offset 8.
     */
    public static void AnalSrcAtten(byte[] rdata) {
        int ptr = 9-1;

        CsysMess.Dm.SrcAtten.Value = rdata[ptr];
    }
    /**
     * Skips byte 8 and reads the channel at byte 9, then Thrd at 10 and 11, Attack at 12 and 13,
     * and Release at 14 and 15.
     */
    public static void AnalLimit(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChIndex = rdata[ptr];
        String key = "Out" + ChIndex;

        ByteBuffer bb;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[++ptr];
        w_int[0] = rdata[++ptr];
        bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.LimitList.get(key).Thrd = bb.getShort();

        byte[] w_int_attack = new byte[2];
        w_int_attack[1] = rdata[++ptr];
        w_int_attack[0] = rdata[++ptr];
        bb = ByteBuffer.allocate(2);
        bb.put(w_int_attack);
        ((Buffer) bb).position(0);
        CsysMess.Dm.LimitList.get(key).Attack = bb.getShort();

        byte[] w_int_release = new byte[2];
        w_int_release[1] = rdata[++ptr];
        w_int_release[0] = rdata[++ptr];
        bb = ByteBuffer.allocate(2);
        bb.put(w_int_release);
        ((Buffer) bb).position(0);
        CsysMess.Dm.LimitList.get(key).Release = bb.getShort();
    }
    /**
     * Count at byte 9, then 6-byte records from byte 10 for Out0 upward; Out1 starts at byte 16.
     */
    public static void AnalLimits(byte[] rdata) {
        int ptr = 9-1;

        ptr++;
        byte ChCnt = rdata[ptr];

        for(byte i=0;i<ChCnt;i++) {
            String key = "Out" + i;

            ByteBuffer bb;

            byte[] w_int = new byte[2];
            w_int[1] = rdata[++ptr];
            w_int[0] = rdata[++ptr];
            bb = ByteBuffer.allocate(2);
            bb.put(w_int);
            ((Buffer) bb).position(0);
            CsysMess.Dm.LimitList.get(key).Thrd = bb.getShort();

            byte[] w_int_attack = new byte[2];
            w_int_attack[1] = rdata[++ptr];
            w_int_attack[0] = rdata[++ptr];
            bb = ByteBuffer.allocate(2);
            bb.put(w_int_attack);
            ((Buffer) bb).position(0);
            CsysMess.Dm.LimitList.get(key).Attack = bb.getShort();

            byte[] w_int_release = new byte[2];
            w_int_release[1] = rdata[++ptr];
            w_int_release[0] = rdata[++ptr];
            bb = ByteBuffer.allocate(2);
            bb.put(w_int_release);
            ((Buffer) bb).position(0);
            CsysMess.Dm.LimitList.get(key).Release = bb.getShort();
        }
    }
    /**
     * Count at byte 8, then one state byte per channel from byte 9, starting with Out0.
     */
    public static void AnalLimitSta(byte[] rdata) {
        int ptr = 9-1;

        byte ChCnt = rdata[ptr];
        for(int i=0;i<ChCnt;i++){
            String key = "Out" + i;
            CsysMess.Dm.LmtStaList.get(key).State = rdata[++ptr];
        }
    }
    /**
     * Volume is one signed low-first short at bytes 8 and 9.
     */
    public static void AnalVol(byte[] rdata) {
        int ptr = 9-1;

        ByteBuffer bb;

        byte[] w_int = new byte[2];
        w_int[1] = rdata[ptr];
        w_int[0] = rdata[++ptr];
        bb = ByteBuffer.allocate(2);
        bb.put(w_int);
        ((Buffer) bb).position(0);
        CsysMess.Dm.Vol.Value = bb.getShort();
    }
}
