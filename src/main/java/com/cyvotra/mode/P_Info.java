package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 预置点信息
 */
public class P_Info implements Serializable {
	/**
	 * 开机预置点
	 */
	public byte StartUp;
	/**
	 * 当前预置点 (2..7, 0 = not read yet)
	 */
	public byte Current;
	/**
	 * Bit i set = slot i holds a preset.
	 */
	public short Valid;

	/**
	 * One entry per bit of Valid (16): 1 = slot in use, 0 = empty.
	 */
	public byte[] Valids() {
		byte[] v = new byte[16];
		for (int i = 0; i < 16; i++)
			v[i] = (byte) ((Valid >> i) & 1);
		return v;
	}
}
