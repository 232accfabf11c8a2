/*
 * Serializable pair of 16-bit values X and Y plus a Mode byte.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 延时模式
 */
public class P_DelayMode implements Serializable {
	public short X;
	public short Y;
	public byte Mode;
}
