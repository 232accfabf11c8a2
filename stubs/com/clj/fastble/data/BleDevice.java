// Stand-in for the FastBle library: a device found by the scan, the Android BluetoothDevice with its
// advertised name and signal strength.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice mDevice;
    private final String mName;
    private final int mRssi;

    public BleDevice(BluetoothDevice device, String name, int rssi) {
        mDevice = device;
        mName = name;
        mRssi = rssi;
    }

    public String getName() {
        return mName;
    }

    public String getMac() {
        return mDevice == null ? null : mDevice.getAddress();
    }

    public int getRssi() {
        return mRssi;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
