package com.appflood.d;

import android.util.Log;

/**
 * Stand-in for the AppFlood SDK's logger.
 */
public class e {

	public static void c(String msg) {
		Log.e("AppFlood", msg);
	}
}
