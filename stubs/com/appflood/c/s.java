package com.appflood.c;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppFlood SDK's UI thread helper: posts to the main thread.
 */
public class s {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void a(Runnable r) {
		handler.post(r);
	}
}
