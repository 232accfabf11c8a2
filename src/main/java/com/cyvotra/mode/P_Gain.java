package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 通道增益 (Gain 1/100 dB, Phase 0 = 0°, 1 = 180°)
 */
public class P_Gain implements Serializable {
	/**
	 * -600 is -6.00 dB and is sent as bytes A8 FD.
	 */
	public short Gain;
	public byte Mute;
	public byte Phase;
}
