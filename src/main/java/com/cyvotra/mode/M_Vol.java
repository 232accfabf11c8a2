/*
 * Holds one volume short. Copy writes this value into the given object, not the reverse.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 主音量
 */
public class M_Vol implements Serializable {
	public short Value;

	public void Copy(M_Vol vol) {
		vol.Value = Value;
	}
}
