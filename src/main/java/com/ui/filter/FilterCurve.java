package com.ui.filter;

public class FilterCurve {

    /**
     * Fills yOut[0..pixl-1] with the summed magnitude response in dB, sample i at
     * f = minHz*(maxHz/minHz)^(i/pixl). Null or bypassed entries add nothing.
     * PEQ bands (every Type) are analog peaking filters: +Gain dB at Fc, 0 dB far away.
     * HP/LP are Butterworth of order Slope/6.
     */
    public static void FilterCurve(Eq[] peqs, int peqCount, Hlp[] hlps, int hlpCount, double[] yOut, int pixl, float minHz, float maxHz) {
        for (int i = 0; i < pixl; i++) {
            // Log spacing: with minHz 20, maxHz 20000 and pixl 100, sample 50 lies at 20*1000^0.5,
            // about 632 Hz. The last sample stays below maxHz.
            double f = minHz * Math.pow(maxHz / minHz, (double) i / pixl);
            double y = 0;
            for (int k = 0; k < peqCount; k++) {
                Eq eq = peqs[k];
                if (eq == null || eq.Bypass != 0)
                    continue;
                // |H(jx)|^2 of H(s)=(s^2+s*A/Q+1)/(s^2+s/(A*Q)+1), x=f/Fc, A=10^(Gain/40)
                double a = Math.pow(10, eq.Gain / 40.0);
                double x = f / eq.Fc;
                // At x = 1, r is 0 and num/den is A^4, so the band adds exactly Gain dB at Fc.
                double r = (1 - x * x) * (1 - x * x);
                double num = r + Math.pow(x * a / eq.Q, 2);
                double den = r + Math.pow(x / (a * eq.Q), 2);
                y += 10 * Math.log10(num / den);
            }
            // Responses multiply, so their dB values add into y.
            for (int k = 0; k < hlpCount; k++) {
                Hlp h = hlps[k];
                if (h == null || h.Bypass != 0)
                    continue;
                // Slope 12 gives order 2 and 24 gives order 4; a slope under 6 draws nothing.
                int n = h.Slope / 6;
                if (n <= 0)
                    continue;
                // Type 0 uses Fc/f so attenuation grows below Fc; any other Type is drawn as low
                // pass. At f = Fc every order gives -3.01 dB.
                double r = h.Type == 0 ? h.Fc / f : f / h.Fc;
                y -= 10 * Math.log10(1 + Math.pow(r, 2 * n));
            }
            yOut[i] = y;
        }
    }
}
