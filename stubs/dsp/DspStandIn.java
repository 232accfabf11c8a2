// Stand-in for the DSP device: a simulated BLE peripheral advertising "Car Music" that answers as model 61748
// ("DSP 6x8": 8 outputs, 8 mixer inputs, 10 output-EQ bands, 31 input-EQ bands). It reassembles the packets the
// app writes into frames, checks each one as BleOpt does, and answers it from its own state (working set, preset
// slots, password, voltage) on the main thread after the write, as notifications of at most 20 bytes.
// Frames and payloads are the ones AmFunBuild builds and AmAnalFun decodes. Tests: DspStandIn.get() is the device, its public fields are its state,
// inRange takes it out of range (no answers, not found, no connect), reset() restores the power-on state.
package dsp;

import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.Peripheral;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static dsp.AudioSet.INS;
import static dsp.AudioSet.OUTS;

public class DspStandIn implements Peripheral {
    public static final String NAME = "Car Music";
    public static final String MAC = "C4:00:00:00:61:48";
    public static final String SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final int PROID = 61748;
    public static final int ADDR = 1;
    private static final int ACK = 0x0001;
    private static final int NOTIFY_SIZE = 20;

    private static final DspStandIn instance = new DspStandIn();

    public static DspStandIn get() {
        return instance;
    }

    public volatile boolean inRange;
    public int rssi;
    public int ver1, ver2, ver3, year, month, date;  // firmware version and date (year - 2000)
    public String password;
    public int voltage;                               // supply, 1/100 V
    public AudioSet work;                             // the working set
    public final AudioSet[] slots = new AudioSet[8];  // preset slots 2..7
    public final String[] names = new String[8];      // preset names 2..7
    public int startUp, current, valid;               // preset info; bit i of valid: slot i holds a preset

    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    private DspStandIn() {
        reset();
    }

    /** Power-on state (used between tests): factory settings and presets, password, voltage, in range. */
    public synchronized void reset() {
        factoryReset();
        inRange = true;
        rssi = -60;
        ver1 = 1; ver2 = 0; ver3 = 6;
        year = 24; month = 5; date = 20;
        password = "123456";
        voltage = 1230;
        rx.reset();
    }

    /** What 0x0007 does: factory audio settings and presets; the password is kept. */
    public synchronized void factoryReset() {
        work = new AudioSet();
        for (int p = 2; p < 8; p++) {
            slots[p] = new AudioSet();
            names[p] = "" + (p - 1);
        }
        valid = 0x7C;                                 // slots 2..6 hold presets, 7 is empty
        startUp = current = 2;
    }

    /** pre 0: the working set, 2..7: that preset slot. */
    public AudioSet set(int pre) {
        if (pre != 0 && (pre < 2 || pre > 7))
            throw new ArrayIndexOutOfBoundsException("no set " + pre);
        return pre == 0 ? work : slots[pre];
    }

    /** Limiter state of output ch: 1 when channel gain + master gain (whole dB) exceed its threshold. */
    public int limiting(int ch) {
        AudioSet.Out o = work.out[ch];
        return o.gain / 100 + work.mainGain / 100 > o.limThrd ? 1 : 0;
    }

    // ---------------------------------------------------------------- the radio side

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getMac() {
        return MAC;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean isInRange() {
        return inRange;
    }

    @Override
    public boolean hasCharacteristic(String serviceUuid, String characteristicUuid) {
        return SERVICE.equalsIgnoreCase(serviceUuid) && CHARACTERISTIC.equalsIgnoreCase(characteristicUuid);
    }

    /** Appends a written packet; each complete frame is answered on the main thread. */
    @Override
    public synchronized void receive(byte[] packet, final Link link) {
        if (!inRange) {
            rx.reset();
            return;
        }
        rx.write(packet, 0, packet.length);
        byte[] b = rx.toByteArray();
        int at = 0;
        while (true) {
            while (at < b.length && b[at] != 0x55)
                at++;
            if (b.length - at < 8 || b.length - at < le16(b, at + 6) + 10)
                break;
            final byte[] frame = Arrays.copyOfRange(b, at, at + le16(b, at + 6) + 10);
            at += frame.length;
            new Handler(Looper.getMainLooper()).post(() -> respond(frame, link));
        }
        rx.reset();
        rx.write(b, at, b.length - at);
    }

    private void respond(byte[] frame, Link link) {
        byte[] reply = inRange ? handle(frame) : null;
        for (int i = 0; reply != null && i < reply.length; i += NOTIFY_SIZE)
            link.notification(CHARACTERISTIC, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + NOTIFY_SIZE)));
    }

    // ---------------------------------------------------------------- the protocol

    /** Checks one frame as BleOpt does and answers it from the state: the reply frame, or null for no answer. */
    public synchronized byte[] handle(byte[] f) {
        if (f.length < 10 || f[0] != 0x55 || f.length != le16(f, 6) + 10)
            return null;
        int n = f.length - 10;
        if (le16(f, 8 + n) != (-sum(f, 8, n) & 0xFFFF))
            return null;
        int fun = le16(f, 4);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            int replyFun = answer(fun, new In(Arrays.copyOfRange(f, 8, 8 + n)), o);
            return replyFun < 0 ? null : frame(replyFun, o.toByteArray());
        } catch (IndexOutOfBoundsException e) {
            return null;  // short payload, or no such channel, band or slot
        }
    }

    /** Writes the reply payload of one request; returns the reply's function id, or -1 (unknown). */
    private int answer(int fun, In in, ByteArrayOutputStream o) {
        switch (fun) {
            case 0x0003:
                w16(o, PROID);
                for (int v : new int[]{ADDR, ver1, ver2, ver3, year, month, date})
                    o.write(v);
                return fun;
            case 0x0005:
                o.write(text(password, 8), 0, 8);
                return fun;
            case 0x0006:
                password = in.text(8);
                break;
            case 0x0007:
                factoryReset();
                break;
            case 0x0101:
                o.write(startUp);
                o.write(current);
                w16(o, valid);
                return fun;
            case 0x0104:
                o.write(6);
                for (int p = 2; p < 8; p++) {
                    o.write(p);
                    o.write(text(names[p], 20), 0, 20);
                }
                return fun;
            case 0x0105: {
                int p = slot(in.u8());
                String name = in.text(20);
                slots[p] = work.copy();
                names[p] = name;
                valid |= 1 << p;
                current = p;
                break;
            }
            case 0x0106: {
                int p = slot(in.u8());
                work = slots[p].copy();
                current = p;
                break;
            }
            case 0x0202: case 0x0402: case 0x0802: case 0x0A02: case 0x1D02: {  // one record per output
                int pre = in.u8();
                int cnt = Math.min(in.u8(), OUTS);
                AudioSet s = set(pre);
                o.write(pre);
                o.write(cnt);
                for (int i = 0; i < cnt; i++)
                    putOut(fun >> 8, s.out[i], o);
                return fun;
            }
            case 0x0301: case 0x0501: case 0x0901: case 0x0B01: case 0x1E01: {  // the record of one output
                AudioSet s = set(in.u8());
                takeOut((fun >> 8) - 1, s.out[in.u8()], in);
                break;
            }
            case 0x0602: case 0x0604: {
                int pre = in.u8();
                int ch = in.u8();
                AudioSet.Band[] eq = bands(set(pre), fun, ch);
                o.write(pre);
                o.write(ch);
                o.write(eq.length);
                o.write(0);
                for (AudioSet.Band b : eq)
                    putBand(b, o);
                return fun;
            }
            case 0x0701: case 0x0705: {
                AudioSet s = set(in.u8());
                AudioSet.Band[] eq = bands(s, fun, in.u8());
                AudioSet.Band b = eq[in.u8()];
                in.u8();
                takeBand(b, in);
                break;
            }
            case 0x0702: case 0x0706: case 0x0703: case 0x0707: {  // all bands, or all bypass flags
                AudioSet s = set(in.u8());
                AudioSet.Band[] eq = bands(s, fun, in.u8());
                int cnt = Math.min(in.u8(), eq.length);
                in.u8();
                for (int i = 0; i < cnt; i++) {
                    if (fun == 0x0702 || fun == 0x0706)
                        takeBand(eq[i], in);
                    else
                        eq[i].bypass = in.s8();
                }
                break;
            }
            case 0x0704: case 0x0708: {
                AudioSet s = set(in.u8());
                AudioSet.Band[] eq = bands(s, fun, in.u8());
                for (int i = 0; i < eq.length; i++) {
                    eq[i].gain = 0;
                    if (fun == 0x0704) {
                        eq[i].fc = AudioSet.EQ_FC[i];
                        eq[i].q = AudioSet.Q;
                    }
                }
                break;
            }
            case 0x1001: {
                AudioSet s = set(in.u8());
                w16(o, s.mainGain);
                o.write(s.mainMute);
                o.write(s.mainPhase);
                return fun;
            }
            case 0x1101:
                work.mainGain = in.s16();
                work.mainMute = in.s8();
                work.mainPhase = in.s8();
                break;
            case 0x1401: {
                AudioSet s = set(in.u8());
                w16(o, s.ngThd);
                o.write(s.ngBypass);
                return fun;
            }
            case 0x1501:
                work.ngThd = in.s16();
                work.ngBypass = in.s8();
                break;
            case 0x1802: {
                AudioSet s = set(in.u8());
                int cnt = Math.min(in.u8(), OUTS);
                o.write(cnt);
                for (int i = 0; i < cnt; i++) {
                    o.write(INS);
                    for (int g : s.out[i].mix)
                        o.write(g);
                }
                return fun;
            }
            case 0x1901: {
                int[] mix = work.out[in.u8()].mix;
                int cnt = Math.min(in.u8(), INS);
                for (int k = 0; k < cnt; k++)
                    mix[k] = in.s8();
                break;
            }
            case 0x1B01:
                o.write(set(in.u8()).srcAtten);
                return fun;
            case 0x1C01:
                work.srcAtten = in.s8();
                break;
            case 0x1F01: {
                int cnt = Math.min(in.u8(), OUTS);
                o.write(cnt);
                for (int i = 0; i < cnt; i++)
                    o.write(limiting(i));
                return fun;
            }
            case 0x2001:
                w16(o, voltage);
                return fun;
            default:
                return -1;
        }
        w16(o, fun);  // every SET is acknowledged with its function id
        return ACK;
    }

    // One output's record for a group (high byte of its GET id): gain, delay, high pass, low pass, limiter.
    private static void putOut(int group, AudioSet.Out c, ByteArrayOutputStream o) {
        switch (group) {
            case 0x02: w16(o, c.gain); o.write(c.mute); o.write(c.phase); break;
            case 0x04: w16(o, c.delay); o.write(c.delayBypass); break;
            case 0x08: w16(o, c.hpFc); o.write(c.hpType); o.write(c.hpBypass); break;
            case 0x0A: w16(o, c.lpFc); o.write(c.lpType); o.write(c.lpBypass); break;
            case 0x1D: w16(o, c.limThrd); w16(o, c.limAttack); w16(o, c.limRelease); break;
        }
    }

    private static void takeOut(int group, AudioSet.Out c, In in) {
        switch (group) {
            case 0x02: c.gain = in.s16(); c.mute = in.s8(); c.phase = in.s8(); break;
            case 0x04: c.delay = in.s16(); c.delayBypass = in.s8(); break;
            case 0x08: c.hpFc = in.s16(); c.hpType = in.s8(); c.hpBypass = in.s8(); break;
            case 0x0A: c.lpFc = in.s16(); c.lpType = in.s8(); c.lpBypass = in.s8(); break;
            case 0x1D: c.limThrd = in.s16(); c.limAttack = in.s16(); c.limRelease = in.s16(); break;
        }
    }

    private static void putBand(AudioSet.Band b, ByteArrayOutputStream o) {
        w16(o, b.fc);
        w16(o, b.gain);
        w16(o, b.q);
        o.write(b.type);
        o.write(b.bypass);
    }

    private static void takeBand(AudioSet.Band b, In in) {
        b.fc = in.s16();
        b.gain = in.s16();
        b.q = in.s16();
        b.type = in.s8();
        b.bypass = in.s8();
    }

    // 0x0604 and 0x0705..0x0708 are the input EQ, the others an output's EQ.
    private static AudioSet.Band[] bands(AudioSet s, int fun, int ch) {
        return fun == 0x0604 || fun >= 0x0705 ? s.inEq : s.out[ch].eq;
    }

    private static int slot(int p) {
        if (p < 2 || p > 7)
            throw new ArrayIndexOutOfBoundsException("no preset " + p);
        return p;
    }

    // ---------------------------------------------------------------- bytes

    private static byte[] frame(int fun, byte[] payload) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x55);
        f.write(ADDR);
        w16(f, PROID);
        w16(f, fun);
        w16(f, payload.length);
        f.write(payload, 0, payload.length);
        w16(f, -sum(payload, 0, payload.length));  // two's complement of the payload byte sum
        return f.toByteArray();
    }

    private static int sum(byte[] b, int from, int n) {
        int s = 0;
        for (int i = from; i < from + n; i++)
            s += b[i] & 0xFF;
        return s;
    }

    /** Zero-padded (or cut) ISO-8859-1 bytes of a text field. */
    private static byte[] text(String s, int n) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), n);
    }

    /** LE16 at b[i], unsigned. */
    static int le16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    static void w16(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >> 8);
    }

    /** Reads a request payload in order. */
    private static class In {
        private final byte[] b;
        private int p;

        In(byte[] b) {
            this.b = b;
        }

        int u8() {
            return b[p++] & 0xFF;
        }

        int s8() {
            return b[p++];
        }

        int s16() {
            p += 2;
            return (short) le16(b, p - 2);
        }

        String text(int n) {
            String s = new String(b, p, n, StandardCharsets.ISO_8859_1);
            p += n;
            int end = s.indexOf('\0');
            return end < 0 ? s : s.substring(0, end);
        }
    }
}
