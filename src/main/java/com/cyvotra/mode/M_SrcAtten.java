/*
 * Serializable attenuation byte that MainSrcAttenSet sends as the whole payload.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 信号源衰减 (0..100)
 */
public class M_SrcAtten implements Serializable {
	public byte Value;
}
