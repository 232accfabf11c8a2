/*
 * Serializable pair of input-source bytes, with no behavior.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 输入信号源
 */
public class M_InSrc implements Serializable {
	public byte InSrc1;
	public byte InSrc2;
}
