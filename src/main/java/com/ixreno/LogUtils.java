package com.ixreno;

import android.util.Log;

import com.ui.aty.BuildConfig;

/**
 * Log output only in debug builds; msg may be any object (String, number, exception).
 */
public class LogUtils {
	public static void v(String tag, Object msg) {
		if (BuildConfig.DEBUG)
			Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, Object msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}
}
