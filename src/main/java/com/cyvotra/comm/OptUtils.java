package com.cyvotra.comm;

import java.nio.charset.Charset;

public class OptUtils {
    /**
     * One char per byte (ISO-8859-1); zero bytes stay '\0', so String.trim() drops the padding.
     */
    public static char[] getChars(byte[] bytes) {
        // Each byte 0..255 maps to the char with the same code.
        return new String(bytes, Charset.forName("ISO-8859-1")).toCharArray();
    }
}
