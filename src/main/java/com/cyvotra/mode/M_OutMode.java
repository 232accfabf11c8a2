/*
 * Serializable set of three output-mode bytes, with no methods.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 输出模式
 */
public class M_OutMode implements Serializable {
	public byte Site;
	public byte Side;
	public byte Spk;
}
