package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 噪音门 (Thd in whole dB)
 */
public class M_NoiseGate implements Serializable {
	/**
	 * The default is -90, which goes out as LE16 A6 FF.
	 */
	public short Thd;
	public byte Bypass;
}
