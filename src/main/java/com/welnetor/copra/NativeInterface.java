/*
 * Bridges string-named requests to Android services. nativeInvoke matches func against fixed names
 * and either returns a device or app fact as a string or forwards param to a handler. invokeNative
 * is the native method the billing classes use to push results back. Every lookup that needs a
 * Context goes through the static activity field, so setActivity must run before any of them;
 * until then they throw, and nativeInvoke turns that into an empty answer.
 */
package com.welnetor.copra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welnetor.miniworld.MiniWorld;
import com.tapjoy.e;

import java.util.Locale;
import java.util.UUID;

public class NativeInterface {

	/**
	 * Shared by every Context-dependent method below; it stays null until setActivity stores the
	 * running activity.
	 */
	private static MiniWorld activity = null;

	/**
	 * Branches are tested in order and the first match wins; a func matching none leaves result as
	 * "". Void handlers such as the purchase, browser and mail calls also answer "", so an empty
	 * reply does not mean that call failed. Any Throwable, including a NullPointerException from
	 * an unset activity, is printed and turned into "".
	 */
	public static String nativeInvoke(String func, String param) {
		Log.d("NativeInterfaceJava", "NativeInvoke :  method : " + func
				+ " param : " + param);
		String result = "";
		try {
			if ("getSystemInfo".equals(func)) {// 调用系统的API来查询
				result = getSystemInfo(param);
			} else if ("getPackageInfo".equals(func)) {// 调用包管理器的API来查询
				result = getPackageInfo(param);
			} else if ("getIMEI".equals(func)) {
				result = getIMEI();
			} else if ("getMetaData".equals(func)) {
				result = readMetaData(param);
			} else if ("getMACAddress".equals(func)) {
				result = getMACAddress();
			} else if ("androidPurchase".equals(func)) {
				// Both "androidPurchase" and "AndroidInAppPurchase" reach this same handler with
				// the raw param.
				AndroidInAppPurchase(param);
			} else if ("openBrowser".equals(func)) {
				OpenBrowser(param);
			} else if ("isConnected".equals(func)) {
				// A boolean becomes "1" or "0", since every reply must be a string.
				boolean flag = isNetworkConnected();
				if (flag)
					result = "1";
				else
					result = "0";
			} else if ("loginFaceBook".equals(func)) {
				requestFacebook("facebookLogin", param);
			} else if ("facebookPostWall".equals(func)) {
			} else if ("getMePhoto".equals(func)) {
				requestFacebook("getMePhoto", param);
			} else if ("getFriends".equals(func)) {
				requestFacebook("getFriends", param);
			} else if ("loginGameWithFb".endsWith(func)) {
				requestFacebook("loginGameWithFb", param);
			} else if ("feedBack".equals(func)) {
				String[] parts = param.split("&");
				SendMail(parts[0], parts[1], parts[2], parts[3]);
			} else if ("getOSVersion".equals(func)) {
				// For SDK "19" and release "4.4.2" this yields "android-19,4.4.2".
				result = "android-" + Build.VERSION.SDK + ","
						+ Build.VERSION.RELEASE;

			} else if ("getPhoneType".equals(func)) {
				result = Build.MODEL;

			} else if ("open_tapjoy".equals(func)) {
				OpenTapjoy(param);
			} else if ("actionComplete".equals(func)) {
				TapjoyActionComplete(param);
			} else if ("QueryAndroidProductSkuDetails".equals(func)) {
				QueryAndroidPruducts(param);
			} else if ("AndroidBillingStartUp".equals(func)) {
				AndroidBillingStartUp(param);
			} else if ("AndroidInAppPurchase".equals(func)) {
				AndroidInAppPurchase(param);
			} else if ("AndroidSubscriptionPurchase".equals(func)) {
				AndroidSubscriptionPurchase(param);
			} else if ("ShowMessage".equals(func)) {
				ShowMessage(param);
			} else if ("createUUID".equals(func)) {
				result = UUID.randomUUID().toString();
			} else if ("GetAndroidInternalFilesDir".equals(func)) {
				result = GetAndroidInternalFilesDir();
			} else if ("TryGetAndroidUniqueIdentifier".equals(func)) {
				result = tryGetAndroidUniqueIdentifier();
			} else if ("GetCurrentLanguage".equals(func)) {
				result = getCurrentLanguage();
			} else if ("QueryAmazonProducts".equals(func)) {
				activity.queryAmazonProducts(param);
			} else if ("AmazonIAPPurchase".equals(func)) {
				result = activity.purchaseAmazonProduct(param);
			} else if ("SetLockPatternEnabled".equals(func)) {
				activity.setLockPatternEnabled(param);
			}

			// Handlers such as getMACAddress, tryGetAndroidUniqueIdentifier or a null versionName
			// can yield null; it is mapped to "" here.
			if (result == null) {
				result = "";
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result = "";
		} finally {
			// Runs on the catch path as well, so both the logged and the returned value are never
			// null.
			if (result == null) {
				result = "";
			}
			Log.d("NativeInterfaceJava", result);
		}

		return result;
	}

	public static String getCurrentLanguage() {
		// Locale.toString joins language and country with an underscore, e.g. "en_US", or gives
		// only the language, e.g. "fr", when no country is set.
		Locale l = Locale.getDefault();
		String lang = l.toString();
		return lang;
	}

	/**
	 * 获取系统信息
	 */
	public static String getSystemInfo(String key) {
		try {
			if ("Build.DEVICE".equals(key)) {
				return Build.DEVICE;
			} else if ("Build.ID".equals(key)) {
				return Build.ID;
			} else if ("Build.DISPLAY".equals(key)) {
				return Build.DISPLAY;
			} else if ("Build.PRODUCT".equals(key)) {
				return Build.PRODUCT;
			} else if ("Build.BOARD".equals(key)) {
				return Build.BOARD;
			} else if ("Build.BRAND".equals(key)) {
				return Build.BRAND;
			} else if ("Build.MODEL".equals(key)) {
				return Build.MODEL;
			} else if ("Build.VERSION.SDK".equals(key)) {
				return Build.VERSION.SDK;
			} else if ("Build.VERSION.RELEASE".equals(key)) {
				return Build.VERSION.RELEASE;
			} else if ("Build.BOOTLOADER".equals(key)) {
				return Build.BOOTLOADER;
			} else if ("Build.CPU_ABI".equals(key)) {
				return Build.CPU_ABI;
			} else if ("Build.CPU_ABI2".equals(key)) {
				return Build.CPU_ABI2;
			} else if ("Build.SERIAL".equals(key)) {
				return "not implement yet";
			} else if ("Build.FINGERPRINT".equals(key)) {
				return Build.FINGERPRINT;
			} else if ("Build.HARDWARE".equals(key)) {
				return Build.HARDWARE;
			} else if ("Build.TAGS".equals(key)) {
				return Build.TAGS;
			} else if ("Build.TYPE".equals(key)) {
				return Build.TYPE;
			} else {
				// An unrecognised or null key falls through to the "" return below, the same
				// answer given when an exception is caught.
				Log.w("unsupported key:", key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取应用包信息
	 */
	public static String getPackageInfo(String key) {
		Log.d("NativeInterfaceJava getPackageInfo", key);
		PackageInfo packageInfo = null;
		try {
			// Both keys re-read the PackageInfo of the running package. A versionCode of 12 is
			// returned as "12". Any other key returns "" without querying.
			if ("versionName".equals(key)) {
				packageInfo = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0);
				return packageInfo.versionName;
			} else if ("versionCode".equals(key)) {
				packageInfo = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0);
				return String.valueOf(packageInfo.versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取手机的串号
	 */
	public static String getIMEI() {
		String IMEI = "";
		try {
			// Only SecurityException, thrown when the phone-state permission is missing, is caught
			// here and gives ""; other exceptions, such as a null activity, reach the caller. A
			// null or empty device id also yields "".
			TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = tm.getDeviceId();
			if (IMEI != null && !"".equals(IMEI)) {
				return IMEI;
			} else {
				return "";
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (IMEI != null && !"".equals(IMEI)) {
			} else {
				IMEI = "";
			}
		}
		return IMEI;
	}

	public static void OpenBrowser(String url) {
		try {
			// Uri.parse does no validation; when no app can handle the URI, startActivity throws
			// and the error is only logged.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(i);
		} catch (Exception e) {
			Log.i("OpenBrowser error", e.toString());
		}
	}

	/**
	 * Implemented in native code. The billing classes call it with event names such as
	 * onIabSetupFinished, onQuerySkuDetailsFinished and onPurchaseResult to hand their results
	 * back.
	 */
	public native static String invokeNative(String func, String param);

	private static void requestFacebook(String Social_request, String param) {
	}

	public static String getMACAddress() {
		String macAddress = "";
		WifiManager wifiMan = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		// Returns "" when the Wi-Fi service or its connection info is unavailable. Otherwise it
		// returns whatever getMacAddress reports, which may be null.
		if (wifiMan == null) {
			return macAddress;
		}
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		if (wifiInfo == null) {
			return macAddress;
		}
		macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}

	static boolean isNetworkConnected() {
		// The service is looked up through the application context rather than the activity
		// itself.
		ConnectivityManager cm = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null and the answer is false rather
		// than an exception.
		return ni == null ? false : ni.isConnected();
	}

	public static String tryGetAndroidUniqueIdentifier() {
		// ANDROID_ID can be null; nativeInvoke converts that to "".
		String id = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id;
	}

	public static void SendMail(String mailto, String subject, String title,
			String body) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		String[] tos = { mailto };
		i.putExtra(Intent.EXTRA_EMAIL, tos);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		// title is only the heading of the app chooser, not part of the mail. The single recipient
		// goes in as a one-element array because EXTRA_EMAIL takes a string array.
		activity.startActivity(Intent.createChooser(i, title));

	}

	public static void OpenTapjoy(String adunit) {
		e.a().a(adunit);
		e.a().b();
	}

	public static void TapjoyActionComplete(String key) {
		e.a().b(key);
	}

	public static void QueryAndroidPruducts(String product_list_json) {
		// These forwarders pass the raw JSON or message unchanged to the helper from
		// activity.getIabHelper(); parsing and any failure handling happen there.
		activity.getIabHelper().queryProducts(product_list_json);
	}

	public static void AndroidBillingStartUp(String product_list_json) {
		activity.getIabHelper().startSetup(product_list_json);
	}

	public static void AndroidInAppPurchase(String purchase_json) {
		activity.getIabHelper().startPurchase(purchase_json);
	}

	public static void AndroidSubscriptionPurchase(String purchase_json) {
		activity.getIabHelper().startSubscription(purchase_json);
	}

	public static void ShowMessage(String message) {
		activity.getIabHelper().showAlert(message);
	}

	public static String GetAndroidInternalFilesDir() {
		return activity.getFilesDirPath();
	}

	private static String readMetaData(String key) {
		try {
			// GET_META_DATA is needed for metaData to be filled in. If the manifest declares no
			// meta-data, metaData is null, and the resulting exception is caught and gives "".
			// Non-string values are stringified, e.g. an integer 42 becomes "42".
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = info.metaData.get(key);
			if (null != value) {
				return value.toString();
			}
		} catch (Exception e) {
			Log.e("getMetaData failed", e.toString());
		}
		return "";
	}

	/**
	 * Must be called before any other method here, since all Context access reads this field.
	 */
	public static void setActivity(MiniWorld activity) {
		NativeInterface.activity = activity;
	}

}
