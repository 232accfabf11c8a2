package com.ui.filter;

import java.io.Serializable;

/**
 * High pass (Type 0) or low pass (Type 1) filter of a channel; Slope is the slope code in
 * dB/octave (12 = 2nd order Butterworth), Bypass 1 = off.
 */
public class Hlp implements Serializable {

    private static final long serialVersionUID = 1L;

    public byte Type;                                   // 0 高通, 1 低通
    public byte Bypass;                                 // Bypass
    public double Fc;                                   // 截止频率
    /**
     * FilterCurve divides this by 6 for the order; values under 6 are skipped.
     */
    public byte Slope;                                  // 斜率 dB/oct
}
