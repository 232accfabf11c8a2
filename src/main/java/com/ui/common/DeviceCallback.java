package com.ui.common;

/**
 * 设备应答回调: data is the whole checked frame, already decoded into CsysMess.Dm.
 */
public interface DeviceCallback {
    /**
     * proId arrives as a Long, not the short carried in the frame.
     */
    void onDeviceCallback(Long proId, int err, byte[] data);
}
