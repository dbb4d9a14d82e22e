package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tapjoy ad SDK's entry point: connect, the instance, the ad unit, the offer wall
 * and action complete. No ads are fetched or shown; it logs what it is asked under the tag "Tapjoy".
 */
public class e {

	private static e instance;
	private String adUnit;

	/** Connects with the app id and secret key. */
	public static void a(Context context, String appId, String secretKey) {
		instance = new e();
		Log.d("Tapjoy", "connect " + appId);
	}

	public static e a() {
		return instance;
	}

	/** Chooses the ad unit that the offer wall shows. */
	public void a(String adunit) {
		adUnit = adunit;
		Log.d("Tapjoy", "ad unit " + adunit);
	}

	/** Shows the offer wall. */
	public void b() {
		Log.d("Tapjoy", "offer wall " + adUnit);
	}

	/** Reports an action complete. */
	public void b(String key) {
		Log.d("Tapjoy", "action complete " + key);
	}
}
