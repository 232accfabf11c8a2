/*
 * Serializable device identity whose two methods format the firmware fields, each byte masked with
 * 0xFF so it reads unsigned.
 */
package com.cyvotra.mode;

import java.io.Serializable;
import java.util.Locale;

/**
 * 设备信息
 */
public class M_Info implements Serializable {
	public short ProId;
	public byte Addr;
	public byte Ver1;
	public byte Ver2;
	public byte Ver3;
	/**
	 * Two-digit year: 24 means 2024.
	 */
	public byte Year;
	public byte Month;
	public byte Date;

	/**
	 * "Ver1.Ver2.Ver3", e.g. "1.0.6".
	 */
	public String FirVer() {
		// A stored (byte) 200 prints as 200, not -56.
		return (Ver1 & 0xFF) + "." + (Ver2 & 0xFF) + "." + (Ver3 & 0xFF);
	}

	/**
	 * Firmware date as "yyyy-MM-dd".
	 */
	public String FirDate() {
		return String.format(Locale.US, "%04d-%02d-%02d", 2000 + (Year & 0xFF), Month & 0xFF, Date & 0xFF);
	}
}
