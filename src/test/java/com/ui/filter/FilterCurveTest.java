package com.ui.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilterCurveTest {

    private static Eq peak(double fc, float gain, float q) {
        Eq e = new Eq();
        e.Fc = fc;
        e.Gain = gain;
        e.Q = q;
        return e;
    }

    /**
     * Type 0 is a high pass and 1 a low pass, as the tests below use them; Slope is in dB per
     * octave.
     */
    private static Hlp pass(int type, double fc, int slope) {
        Hlp h = new Hlp();
        h.Type = (byte) type;
        h.Fc = fc;
        h.Slope = (byte) slope;
        return h;
    }

    /**
     * Only one point is asked for, so y[0] is the level in dB at hz.
     */
    private static double at(double hz, Eq[] peqs, Hlp... hlps) {
        double[] y = new double[1];
        FilterCurve.FilterCurve(peqs, peqs.length, hlps, hlps.length, y, 1, (float) hz, 20000);
        return y[0];
    }

    /** A peaking band gives its gain (boost or cut) at its Fc and next to nothing a decade away. */
    @Test
    public void peakingBandGivesItsGainAtFcOnly() {
        Eq[] boost = {peak(1000, 6, 1.41f)};
        assertEquals(6, at(1000, boost), 0.01);
        assertEquals(0, at(100, boost), 0.1);
        assertEquals(0, at(10000, boost), 0.1);
        assertEquals(-9, at(250, new Eq[]{peak(250, -9, 4)}), 0.01);
    }

    /** A high pass is 3 dB down at Fc, flat above, and falls by its slope (6 dB per order) per octave below. */
    @Test
    public void highPassFallsBelowFcByItsSlope() {
        for (int slope : new int[]{12, 24, 48}) {
            Hlp hp = pass(0, 100, slope);
            // -3.01 dB is 10·log10(1/2), half the power, whatever the slope.
            assertEquals(-3.01, at(100, new Eq[0], hp), 0.01);
            assertEquals(0, at(1000, new Eq[0], hp), 0.05);
            // Compared an octave apart, three and four octaves below Fc, where the fall is
            // expected to be at its full slope within 1%.
            assertEquals(slope, at(100 / 8.0, new Eq[0], hp) - at(100 / 16.0, new Eq[0], hp), slope * 0.01);
        }
    }

    /** A low pass is 3 dB down at Fc, flat below, and falls by its slope per octave above. */
    @Test
    public void lowPassFallsAboveFcByItsSlope() {
        for (int slope : new int[]{6, 18, 36}) {
            Hlp lp = pass(1, 1000, slope);
            assertEquals(-3.01, at(1000, new Eq[0], lp), 0.01);
            assertEquals(0, at(100, new Eq[0], lp), 0.05);
            assertEquals(slope, at(8000, new Eq[0], lp) - at(16000, new Eq[0], lp), slope * 0.01);
        }
    }

    /** Bypassed bands and filters leave the curve flat; the others add up. */
    @Test
    public void bypassedFiltersLeaveItFlat() {
        Eq band = peak(1000, 12, 2);
        Hlp hp = pass(0, 2000, 24);
        band.Bypass = 1;
        hp.Bypass = 1;
        assertEquals(0, at(1000, new Eq[]{band}, hp), 1e-9);
        band.Bypass = 0;
        hp.Bypass = 0;
        // The band adds its +12 dB, and the high pass, an octave below its 2000 Hz Fc, takes 24.1
        // dB, so the two levels add in dB.
        assertEquals(12 - 24.1, at(1000, new Eq[]{band}, hp), 0.01);
    }
}
