/*
 * Serializable one-byte mix level; MixSet sends one per input.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 混音增益 (0..100, 0 = OFF)
 */
public class M_Mix implements Serializable {
	public byte Gain;
}
