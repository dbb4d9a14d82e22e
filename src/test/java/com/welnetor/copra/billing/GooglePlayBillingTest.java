/*
 * Robolectric tests of Google Play billing reached through nativeInvoke, run against the PlayStore
 * products added in setup. The tests also call IInAppBillingService.Stub.asInterface(null)
 * directly to buy from or inspect the store. They cover setup, SKU details, purchases of both
 * types, consuming, and a purchase whose result reaches a recreated activity. Answers to native
 * code are read back through MiniWorldStart.received, and settle is called wherever an answer
 * comes back asynchronously.
 */
package com.welnetor.copra.billing;

import static com.welnetor.copra.NativeInterface.nativeInvoke;
import static com.welnetor.miniworld.MiniWorldStart.received;
import static com.welnetor.miniworld.MiniWorldStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;
import com.welnetor.miniworld.MiniWorld;
import com.welnetor.miniworld.MiniWorldStart;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

	/**
	 * Both SKUs are inapp products; vip is a subs product left out of this list.
	 */
	static final String PRODUCTS = "[\"gem_10\",\"gem_50\"]";
	MiniWorld activity;

	@Before
	public void start() throws Exception {
		MiniWorldStart.reset();
		PlayStore.addProduct("gem_10", "inapp", "0.99", "10 gems", "A few gems");
		PlayStore.addProduct("gem_50", "inapp", "3.99", "50 gems", "A bag of gems");
		PlayStore.addProduct("vip", "subs", "4.99", "VIP", "A month of VIP");
		activity = MiniWorldStart.launch("");
	}

	@Test
	public void startUpReportsSetupThenSkuDetailsAndAnswersAgainAtOnce() throws Exception {
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		settle();
		// Setup answers true once. Then one JSON array of details arrives, each element itself a
		// JSON string, in the order PRODUCTS lists the SKUs.
		assertEquals(Arrays.asList("true"), received("onIabSetupFinished"));
		JSONArray details = new JSONArray(received("onQuerySkuDetailsFinished").get(0));
		assertEquals(2, details.length());
		JSONObject gem10 = new JSONObject(details.getString(0));
		assertEquals("gem_10", gem10.getString("SkuDetailsSku"));
		assertEquals("0.99", gem10.getString("SkuDetailsPrice"));
		assertEquals("10 gems", gem10.getString("SkuDetailsTitle"));
		assertEquals("gem_50", new JSONObject(details.getString(1)).getString("SkuDetailsSku"));

		// A second start-up answers setup again without settle, so that answer arrives
		// synchronously.
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		assertEquals(Arrays.asList("true", "true"), received("onIabSetupFinished"));
	}

	@Test
	public void startUpConsumesOwnedAndPendingPurchasesOnce() throws Exception {
		PlayStore.setPaid(true);
		// Buys gem_50 straight from the store with payload old, leaving an owned purchase the
		// helper has not seen.
		IInAppBillingService.Stub.asInterface(null).getBuyIntent(3, activity.getPackageName(), "gem_50", "inapp", "old");
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		settle();
		// Starts a gem_10 flow with nonce n1, whose screen answers only after the activity is
		// recreated below.
		nativeInvoke("AndroidInAppPurchase", "{\"productId\":\"gem_10\",\"nonce\":\"n1\"}");
		// The activity is recreated before the purchase screen answers: a new helper gets the result.
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		// The new activity's helper has no purchase listener, but the static flowRequestCode still
		// matches. handleActivityResult claims the result and keeps gem_10 as pending.
		activity = MiniWorldStart.launch("");
		shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Start-up consumed the owned gem_50 and reported it as the first purchase result.
		assertEquals("gem_50", purchase(received("onPurchaseResult").get(0)).getString("PurchaseSku"));
		assertEquals("gem_10", activity.getIabHelper().iabHelper.pendingPurchases.get(0).getSku());

		// This start-up's inventory includes the pending gem_10. It is reported with n1 as its
		// payload, and consuming it empties pendingPurchases.
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		settle();
		List<String> results = received("onPurchaseResult");
		assertEquals(2, results.size());
		assertEquals("gem_10", purchase(results.get(1)).getString("PurchaseSku"));
		assertEquals("n1", purchase(results.get(1)).getString("PurchaseDeveloperPayload"));
		assertTrue(activity.getIabHelper().iabHelper.pendingPurchases.isEmpty());
	}

	/**
	 * A purchase result nests the purchase as a JSON string, hence the two parses.
	 */
	static JSONObject purchase(String result) throws Exception {
		return new JSONObject(new JSONObject(result).getString("Purchase"));
	}

	@Test
	public void queryProductsFailsBeforeInventoryAndAlertsOnAnEmptyList() throws Exception {
		// Before any start-up there is no inventory, so the query answers failed at once.
		nativeInvoke("QueryAndroidProductSkuDetails", "");
		assertEquals(Arrays.asList("failed"), received("onQuerySkuDetailsFinished"));

		// An unknown SKU has no details: start-up answers [], and a later query answers [] again
		// and shows an alert.
		nativeInvoke("AndroidBillingStartUp", "[\"unknown\"]");
		settle();
		nativeInvoke("QueryAndroidProductSkuDetails", "");
		assertEquals(Arrays.asList("failed", "[]", "[]"), received("onQuerySkuDetailsFinished"));
		assertEquals("Product list is empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void purchaseIsConsumedAndReportedOnlyWhenPaid() throws Exception {
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		settle();
		nativeInvoke("AndroidInAppPurchase", "{\"productId\":\"gem_10\",\"nonce\":\"n1\"}");
		// Unpaid: closing the purchase screen sends no purchase result.
		MiniWorldStart.closePurchaseScreen(activity);
		assertTrue(received("onPurchaseResult").isEmpty());

		PlayStore.setPaid(true);
		nativeInvoke("AndroidInAppPurchase", "{\"productId\":\"gem_10\",\"nonce\":\"n2\"}");
		MiniWorldStart.closePurchaseScreen(activity);
		JSONObject result = new JSONObject(received("onPurchaseResult").get(0));
		// Paid: response 0, payload n2 and type inapp come back, and the store then owns no inapp
		// item, since the purchase was consumed.
		assertEquals("0", new JSONObject(result.getString("IabResult")).getString("IabResultResponse"));
		JSONObject purchase = new JSONObject(result.getString("Purchase"));
		assertEquals("gem_10", purchase.getString("PurchaseSku"));
		assertEquals("n2", purchase.getString("PurchaseDeveloperPayload"));
		assertEquals("inapp", purchase.getString("PurchaseItemType"));
		assertEquals(0, owned("inapp"));

		// Drains the last started activity so the null check below sees only what androidPurchase
		// starts; this lowercase name starts no purchase screen.
		shadowOf(activity).getNextStartedActivity();
		nativeInvoke("androidPurchase", "{\"productId\":\"gem_10\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void subscriptionPurchaseUsesTypeSubs() throws Exception {
		PlayStore.setPaid(true);
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		settle();
		// The purchase is made with type subs, which handleActivityResult takes from flowItemType.
		nativeInvoke("AndroidSubscriptionPurchase", "{\"productId\":\"vip\",\"nonce\":\"n3\"}");
		MiniWorldStart.closePurchaseScreen(activity);
		JSONObject purchase = purchase(received("onPurchaseResult").get(0));
		assertEquals("vip", purchase.getString("PurchaseSku"));
		assertEquals("subs", purchase.getString("PurchaseItemType"));
	}

	@Test
	public void unsupportedBillingSendsNothingAndALaterStartUpRetries() {
		// With billing unsupported no setup answer is sent at all; a start-up after support
		// returns tries again and answers true once.
		PlayStore.setBillingSupported(false);
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		settle();
		assertTrue(received("onIabSetupFinished").isEmpty());

		PlayStore.setBillingSupported(true);
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		settle();
		assertEquals(Arrays.asList("true"), received("onIabSetupFinished"));
	}

	@Test
	public void onlyThePurchaseRequestCodeIsTheHelpers() {
		nativeInvoke("AndroidBillingStartUp", PRODUCTS);
		settle();
		nativeInvoke("AndroidInAppPurchase", "{\"productId\":\"gem_10\",\"nonce\":\"n1\"}");
		// After a flow starts, only its request code, 10001 here, is claimed: code 1 returns
		// false, and a cancelled 10001 still returns true.
		assertFalse(activity.getIabHelper().handleActivityResult(1, Activity.RESULT_OK, new Intent()));
		assertTrue(activity.getIabHelper().handleActivityResult(10001, Activity.RESULT_CANCELED, new Intent()));
	}

	/**
	 * Counts the owned items of a type on the store's first page of purchases.
	 */
	int owned(String type) throws Exception {
		return IInAppBillingService.Stub.asInterface(null).getPurchases(3, activity.getPackageName(), type, null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}
}
