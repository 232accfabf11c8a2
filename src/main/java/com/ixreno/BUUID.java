package com.ixreno;

/**
 * GATT service and characteristic of the DSP: notifications are read and frames written on the
 * same characteristic.
 */
public class BUUID {
	/**
	 * The read and write pairs hold the same UUIDs; change both pairs together.
	 */
	public static final String UUID_SERVICE_READ = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static final String UUID_CHAR_READ = "0000ffe1-0000-1000-8000-00805f9b34fb";
	public static final String UUID_SERVICE_WRITE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static final String UUID_CHAR_WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";
}
