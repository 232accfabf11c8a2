/*
 * Carries a single limiter state byte. Copy pushes this object's value into the argument, not the
 * reverse.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 限幅器状态
 */
public class M_LimitSta implements Serializable {
	public byte State;

	public void Copy(M_LimitSta status) {
		status.State = State;
	}
}
