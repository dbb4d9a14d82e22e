/*
 * Robolectric tests that call NativeInterface.nativeInvoke with a name and one string argument, on
 * a MiniWorld activity launched through MiniWorldStart. They check the returned string, or what
 * the call did to the activity, the system services or the log. Every call returns a String; the
 * empty string stands for unknown names, missing values and refused permissions. Service shadows
 * are set before the calls so the answers do not depend on the host machine.
 */
package com.welnetor.copra;

import static com.welnetor.copra.NativeInterface.nativeInvoke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.welnetor.miniworld.MiniWorld;
import com.welnetor.miniworld.MiniWorldStart;

import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {

	MiniWorld activity;

	@Before
	public void start() {
		MiniWorldStart.reset();
		// Each test gets its own freshly launched activity; the launch argument is empty here,
		// while the Amazon tests pass amazon.
		activity = MiniWorldStart.launch("");
	}

	@Test
	public void getSystemInfoGivesTheNamedBuildFieldOrEmpty() {
		// The argument names a Build field in the form Build.NAME; an unknown field gives empty
		// rather than throwing.
		assertEquals(Build.MODEL, nativeInvoke("getSystemInfo", "Build.MODEL"));
		assertEquals("", nativeInvoke("getSystemInfo", "Build.NOTHING"));
	}

	@Test
	public void getPackageInfoReadsTheManifestVersion() {
		// Values come from the test manifest, with versionCode answered as text; packageName,
		// though a real field, gives empty.
		assertEquals("1.0", nativeInvoke("getPackageInfo", "versionName"));
		assertEquals("1", nativeInvoke("getPackageInfo", "versionCode"));
		assertEquals("", nativeInvoke("getPackageInfo", "packageName"));
	}

	@Test
	public void getMetaDataReadsTheManifestEntry() {
		// Reads the application's meta-data by key; a key not in the manifest gives empty.
		assertEquals("googleplay", nativeInvoke("getMetaData", "channel"));
		assertEquals("", nativeInvoke("getMetaData", "missing"));
	}

	@Test
	public void getIMEIGivesTheDeviceIdOrEmptyWithoutPermission() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The permission and device id are set through shadows. The second call turns the
		// phone-state permission off on the TelephonyManager shadow, so the call must answer empty
		// instead of failing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("356938035643809", nativeInvoke("getIMEI", ""));
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertEquals("", nativeInvoke("getIMEI", ""));
	}

	@Test
	public void getMACAddressReadsTheWifiConnection() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:1a:11:f0:00:01");
		// The MAC address is read from the WifiManager's current connection info, so the shadow's
		// connection info is replaced first.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("02:1a:11:f0:00:01", nativeInvoke("getMACAddress", ""));
	}

	@Test
	public void isConnectedAnswersOneOrZero() {
		// Robolectric's default active network gives 1; clearing the active network info gives 0.
		assertEquals("1", nativeInvoke("isConnected", ""));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals("0", nativeInvoke("isConnected", ""));
	}

	@Test
	public void getOSVersionAndPhoneTypeDescribeTheDevice() {
		// The OS version is android-, the SDK level, a comma, then the release: SDK 33 with
		// release 13 gives android-33,13.
		assertEquals("android-" + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE, nativeInvoke("getOSVersion", ""));
		assertEquals(Build.MODEL, nativeInvoke("getPhoneType", ""));
	}

	@Test
	public void createUUIDGivesANewUuidEachTime() {
		String first = nativeInvoke("createUUID", "");
		// Parsing and reprinting gives the answer back unchanged, so it is a UUID in canonical
		// form; the next check shows each call makes a new one.
		assertEquals(first, UUID.fromString(first).toString());
		assertNotEquals(first, nativeInvoke("createUUID", ""));
	}

	@Test
	public void filesDirAndAndroidIdComeFromTheActivity() {
		// ANDROID_ID is written into the secure settings before the call, since the identifier is
		// read from there.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals(activity.getFilesDir().getAbsolutePath(), nativeInvoke("GetAndroidInternalFilesDir", ""));
		assertEquals("9774d56d682e549c", nativeInvoke("TryGetAndroidUniqueIdentifier", ""));
	}

	@Test
	public void getCurrentLanguageGivesTheDefaultLocale() {
		Locale before = Locale.getDefault();
		// The default locale is changed and then restored in finally, so later tests keep the
		// original locale even if the assertion fails. The answer joins language and country with
		// an underscore.
		Locale.setDefault(Locale.FRANCE);
		try {
			assertEquals("fr_FR", nativeInvoke("GetCurrentLanguage", ""));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void openBrowserStartsAViewIntent() {
		// The argument becomes the data of the started ACTION_VIEW intent, which the activity's
		// shadow records.
		nativeInvoke("openBrowser", "http://localhost/news");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://localhost/news", started.getDataString());
	}

	@Test
	public void feedBackOpensAMailChooserAndNeedsFourParts() {
		// The argument splits on ampersands into recipient, subject, chooser title and body; the
		// call answers empty either way.
		assertEquals("", nativeInvoke("feedBack", "help@localhost&Bug&Send with&It crashed"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With only three parts nothing is started, so the next started activity is null.
		assertEquals("", nativeInvoke("feedBack", "help@localhost&Bug&Send with"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void showMessageShowsAnAlert() {
		nativeInvoke("ShowMessage", "Server busy");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void setLockPatternEnabledSwitchesKeepScreenOn() {
		// false turns FLAG_KEEP_SCREEN_ON on and true turns it off; the checks come after settle,
		// since the change is only seen after it.
		nativeInvoke("SetLockPatternEnabled", "false");
		MiniWorldStart.settle();
		assertTrue(keepScreenOn());
		nativeInvoke("SetLockPatternEnabled", "true");
		MiniWorldStart.settle();
		assertFalse(keepScreenOn());
	}

	boolean keepScreenOn() {
		// Tests one bit of the window's flags.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void tapjoyCallsReachTheSdk() {
		nativeInvoke("open_tapjoy", "offers");
		nativeInvoke("actionComplete", "level_5");
		// Reads log entries 1 to 3 under the SDK's tag, so entry 0 is whatever was logged before
		// these calls. The order expected is ad unit, then offer wall, then action complete.
		assertEquals("ad unit offers", ShadowLog.getLogsForTag("Tapjoy").get(1).msg);
		assertEquals("offer wall offers", ShadowLog.getLogsForTag("Tapjoy").get(2).msg);
		assertEquals("action complete level_5", ShadowLog.getLogsForTag("Tapjoy").get(3).msg);
	}

	@Test
	public void anUnknownNameGivesEmpty() {
		// An unknown call name gives empty rather than throwing.
		assertEquals("", nativeInvoke("noSuchCall", "x"));
	}
}
