package org.cocos2dx.lib;

import com.welnetor.copra.NativeInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "miniworld" (the cocos2d-x engine and the game, C++): a Robolectric
 * shadow of NativeInterface.invokeNative that plays the game's native side. It keeps every
 * (func, param) it is sent, in order, and answers "getIAPProviderIdentify" with the provider it is
 * given ("" by default); "" for anything else.
 */
@Implements(NativeInterface.class)
public class ShadowNativeInterface {

	private static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());
	private static volatile String iapProvider = "";

	@Implementation
	protected static String invokeNative(String func, String param) {
		calls.add(new String[] { func, param });
		return "getIAPProviderIdentify".equals(func) ? iapProvider : "";
	}

	public static void setIapProvider(String provider) {
		iapProvider = provider;
	}

	/**
	 * A copy of the calls received so far, each as { func, param }.
	 */
	public static List<String[]> getCalls() {
		synchronized (calls) {
			return new ArrayList<String[]>(calls);
		}
	}

	public static void reset() {
		calls.clear();
		iapProvider = "";
	}
}
