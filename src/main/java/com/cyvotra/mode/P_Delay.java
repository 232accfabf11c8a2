/*
 * Serializable channel delay; ChDelaySet writes Time low byte first, then Bypass.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 通道延时 (Time 1/100 ms)
 */
public class P_Delay implements Serializable {
	public short Time;
	public byte Bypass;
}
