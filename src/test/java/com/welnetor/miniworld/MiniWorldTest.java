package com.welnetor.miniworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import com.welnetor.copra.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MiniWorldTest {

	@Before
	public void reset() {
		MiniWorldStart.reset();
	}

	@Test
	public void startWithGooglePlaySetsUpEverythingButAmazon() {
		MiniWorld activity = MiniWorldStart.launch("");

		// With the Google Play provider (""), start-up asks for the provider twice.
		assertEquals(2, MiniWorldStart.received("getIAPProviderIdentify").size());
		assertEquals("init YOUR_APPFLOOD_APP_KEY ad types 31", ShadowLog.getLogsForTag("AppFlood").get(0).msg);
		assertEquals("connect YOUR_TAPJOY_APP_ID", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertEquals("1.0", NativeInterface.nativeInvoke("getPackageInfo", "versionName"));
		// No PurchasingManager log means the Amazon observer was never registered, since
		// registerObserver always logs.
		assertTrue(ShadowLog.getLogsForTag("PurchasingManager").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("Amazon-IAP").isEmpty());
	}

	@Test
	public void destroyDisposesTheBillingHelper() {
		ActivityController<MiniWorld> controller = Robolectric.buildActivity(MiniWorld.class).setup();
		// Starting billing with one sku sets up the helper; settling lets that setup finish before
		// destroy.
		NativeInterface.nativeInvoke("AndroidBillingStartUp", "[\"gem_10\"]");
		MiniWorldStart.settle();
		controller.destroy();
		assertNull(controller.get().getIabHelper());
		// One unbound connection shows that destroy released the billing service.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
