/*
 * Serializable pair of 16-bit TimeOn and TimeOff values, no logic.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 远程延时
 */
public class M_RemDelay implements Serializable {
	public short TimeOn;
	public short TimeOff;
}
