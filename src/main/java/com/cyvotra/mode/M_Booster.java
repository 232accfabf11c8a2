/*
 * Serializable holder of an index byte and a 16-bit value.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 放大板数据
 */
public class M_Booster implements Serializable {
	public byte Index;
	public short Value;
}
