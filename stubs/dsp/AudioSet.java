// Stand-in for the DSP device: one full copy of its audio settings (the working set or a preset slot),
// built in the factory state (the defaults of CCommon.InlitDevMess). Units are the wire units (gains 1/100 dB, thresholds whole dB).
package dsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AudioSet implements Serializable {
    public static final int OUTS = 8;   // outputs Out0..Out7
    public static final int INS = 8;    // mixer inputs In0..In7
    public static final int Q = 141;
    public static final int[] EQ_FC = {31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    public static final int[] IN_EQ_FC = {20, 25, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630,
            800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};

    /** One EQ band. */
    public static class Band implements Serializable {
        public int fc, gain, q = Q, type, bypass;

        Band(int fc) {
            this.fc = fc;
        }
    }

    /** One output channel. */
    public static class Out implements Serializable {
        public int gain, mute, phase;
        public int delay, delayBypass;
        public int hpFc = 20, hpType = 1, hpBypass = 1;
        public int lpFc = 20000, lpType = 1, lpBypass = 1;
        public int limThrd = 0, limAttack = 100, limRelease = 500;
        public int[] mix = new int[INS];              // gain 0..100 of each input into this output
        public Band[] eq = new Band[EQ_FC.length];
    }

    public Out[] out = new Out[OUTS];
    public Band[] inEq = new Band[IN_EQ_FC.length];
    public int mainGain, mainMute, mainPhase;
    public int ngThd = -90, ngBypass = 1;
    public int srcAtten;

    public AudioSet() {
        for (int i = 0; i < OUTS; i++) {
            out[i] = new Out();
            out[i].mix[i % INS] = 100;
            for (int b = 0; b < EQ_FC.length; b++)
                out[i].eq[b] = new Band(EQ_FC[b]);
        }
        for (int b = 0; b < IN_EQ_FC.length; b++)
            inEq[b] = new Band(IN_EQ_FC[b]);
    }

    /** A deep copy (what a preset save or load does). */
    public AudioSet copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bytes);
            os.writeObject(this);
            os.close();
            return (AudioSet) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
