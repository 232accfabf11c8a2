package com.ui.common;

/**
 * 设备掉线: writedata is the frame that got no answer after three tries.
 */
public interface DeviceOffLineListener {
    /**
     * proId is a boxed Long, so an implementation can receive null.
     */
    void onDeviceOffLine(Long proId, byte[] writedata);
}
