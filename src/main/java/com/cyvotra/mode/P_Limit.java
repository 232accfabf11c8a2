/*
 * Stores three limiter shorts, all starting at 0. Copy overwrites the argument's fields with this
 * object's, so the argument is the target and must not be null.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 通道限幅参数
 */
public class P_Limit implements Serializable {
	/**
	 * 门限
	 */
	public short Thrd = 0;
	/**
	 * 启动时间
	 */
	public short Attack = 0;
	/**
	 * 释放时间
	 */
	public short Release = 0;

	public void Copy(P_Limit limit) {
		limit.Thrd = this.Thrd;
		limit.Attack = this.Attack;
		limit.Release = this.Release;
	}
}
