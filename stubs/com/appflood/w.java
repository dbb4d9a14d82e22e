package com.appflood;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppFlood ad SDK's entry point. No ads are fetched; init is logged.
 */
public class w {

	public static void a(Context context, String appKey, String secretKey, int adTypes) {
		Log.d("AppFlood", "init " + appKey + " ad types " + adTypes);
	}
}
