package com.ixreno;

import com.clj.fastble.data.BleDevice;

/**
 * Told by ObserverManager when a device disconnects without this side asking for it.
 */
public interface Observer {
	/**
	 * Called once per registration on each ObserverManager notify.
	 */
	void disConnected(BleDevice bleDevice);
}
