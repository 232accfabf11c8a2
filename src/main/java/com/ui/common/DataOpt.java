package com.ui.common;

public class DataOpt {
    /**
     * Returns a new array with the bytes in reverse order: {0x01, 0x02} gives {0x02, 0x01}.
     */
    public static byte[] dataValueRollback(byte[] data) {
        byte[] r = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            r[i] = data[data.length - 1 - i];
        return r;
    }
}
