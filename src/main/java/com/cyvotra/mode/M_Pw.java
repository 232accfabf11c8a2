/*
 * Serializable 8-byte password; GetPw stops at the first zero byte, so {'a','b',0,'c',...} gives
 * "ab".
 */
package com.cyvotra.mode;

import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 设备口令 (8 bytes ISO-8859-1, zero padded)
 */
public class M_Pw implements Serializable {
	public byte[] PwChars = new byte[8];

	public String GetPw() {
		int len = 0;
		while (len < PwChars.length && PwChars[len] != 0)
			len++;
		return new String(PwChars, 0, len, Charset.forName("ISO-8859-1"));
	}
}
