/*
 * Serializable master gain that MasterVolSet sends as gain, mute, phase.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 总增益 (Gain 1/100 dB)
 */
public class M_Gain implements Serializable {
	public short Gain;
	public byte Mute;
	public byte Phase;
}
