package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 高通/低通 (Type indexes typelist, Bypass 1 = OFF)
 */
public class P_Hlp implements Serializable {
	public short Fc;
	public byte Type;
	public byte Bypass;

	/**
	 * Writes this object's values into the argument.
	 */
	public void Copy(P_Hlp hlp) {
		// Copies from this object into the argument, which must not be null.
		hlp.Fc = Fc;
		hlp.Type = Type;
		hlp.Bypass = Bypass;
	}
}
