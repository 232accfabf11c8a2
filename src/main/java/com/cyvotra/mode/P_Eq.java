package com.cyvotra.mode;

import java.io.Serializable;

/**
 * EQ 段 (Fc Hz, Gain 1/100 dB, Q 1/100)
 */
public class P_Eq implements Serializable {
	/**
	 * Default Fc and Q come from the device table, and Gain starts at 0.
	 */
	public short Fc;
	public short Gain;
	public short Q;
	public byte Type;
	public byte Bypass;
}
