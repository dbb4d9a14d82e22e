/*
 * Robolectric tests of the Amazon purchasing path reached through nativeInvoke, run against a
 * PurchasingManager that logs each request under its own tag and knows the items added in setup.
 * They check which requests launch sends and how the purchase-updates offset is paged and saved
 * per user. They also check what reaches native code, read back through MiniWorldStart.received.
 */
package com.welnetor.copra.amazon;

import static com.welnetor.copra.NativeInterface.nativeInvoke;
import static com.welnetor.miniworld.MiniWorldStart.received;
import static com.welnetor.miniworld.MiniWorldStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.welnetor.miniworld.MiniWorld;
import com.welnetor.miniworld.MiniWorldStart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapTest {

	MiniWorld activity;

	@Before
	public void start() {
		MiniWorldStart.reset();
		// sku1 is the only known item, so sku2 in a later query finds nothing.
		PurchasingManager.addItem(new Item("sku1", Item.ItemType.CONSUMABLE, "0.99", "Coins", "A pile of coins"));
		// Launching with amazon selects this store; the launch itself registers the observer and
		// sends the first requests checked below.
		activity = MiniWorldStart.launch("amazon");
	}

	/** What the store was asked, in order, without the request ids. */
	static List<String> asked() {
		List<String> requests = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PurchasingManager")) {
			// Strips the request id from each entry: get user id (request-7) becomes get user id,
			// so tests compare only the request text.
			requests.add(item.msg.replaceAll(" \\(request-\\d+\\)", ""));
		}
		return requests;
	}

	String savedOffset(String userId) {
		// The offset is stored per user, in a preferences file named after the user id under the
		// key offset; null means none was saved.
		return activity.getSharedPreferences(userId, Context.MODE_PRIVATE).getString("offset", null);
	}

	@Test
	public void startAsksUserIdThenPagesPurchaseUpdatesFromTheSavedOffset() {
		// The observer registers first; the other two requests are only checked for presence.
		assertEquals("observer registered", asked().get(0));
		assertTrue(asked().contains("get user id"));
		assertTrue(asked().contains("purchase updates from BEGINNING"));
		assertEquals(PurchasingManager.USER_ID, activity.getAmazonUserId());
		// The first read from BEGINNING leaves offset 0 saved for this user.
		assertEquals("0", savedOffset(PurchasingManager.USER_ID));

		PurchasingManager.setPaid(true);
		for (int i = 0; i < 3; i++) {
			nativeInvoke("AmazonIAPPurchase", "sku1");
		}
		settle();
		// Clearing the log means asked() sees only the second launch's requests.
		ShadowLog.clear();
		activity = MiniWorldStart.launch("amazon");
		// Reading from 0 and then from PAGE_SIZE shows a second page is requested; after the three
		// purchases the saved offset becomes 3.
		assertTrue(asked().contains("purchase updates from 0"));
		assertTrue(asked().contains("purchase updates from " + PurchasingManager.PAGE_SIZE));
		assertEquals("3", savedOffset(PurchasingManager.USER_ID));
	}

	@Test
	public void purchaseUpdatesForAnotherUserAreDropped() {
		// Updates arrive for PurchasingManager's USER_ID, which no longer matches the activity's
		// user, so nothing is saved under the activity's user id.
		activity.setAmazonUserId("someone-else");
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		settle();
		assertEquals(null, savedOffset("someone-else"));
	}

	@Test
	public void queryProductsMapsKnownSkusToTheirItems() throws Exception {
		// Duplicate and unknown SKUs go in; the answer is one object keyed by SKU holding only
		// sku1, its value a JSON string of the item's fields.
		nativeInvoke("QueryAmazonProducts", "[\"sku1\",\"sku2\",\"sku1\"]");
		settle();
		JSONObject products = new JSONObject(received("onQueryAmazonProductsResponse").get(0));
		assertEquals(1, products.length());
		JSONObject item = new JSONObject(products.getString("sku1"));
		assertEquals("CONSUMABLE", item.getString("SkuDetailsItemType"));
		assertEquals("sku1", item.getString("SkuDetailsSku"));
		assertEquals("0.99", item.getString("SkuDetailsPrice"));
		assertEquals("Coins", item.getString("SkuDetailsTitle"));
		assertEquals("A pile of coins", item.getString("SkuDetailsDescription"));

		ShadowLog.clear();
		// Text that is not a JSON array sends no request at all.
		nativeInvoke("QueryAmazonProducts", "not json");
		assertTrue(asked().isEmpty());
	}

	@Test
	public void purchaseReachesNativeOnlyWhenPaid() throws Exception {
		// An unpaid purchase still sends a request and returns a non-empty request id, but native
		// code hears nothing.
		String unpaid = nativeInvoke("AmazonIAPPurchase", "sku1");
		settle();
		assertTrue(asked().contains("purchase sku1"));
		assertFalse(unpaid.isEmpty());
		assertTrue(received("onAmazonPurchaseResponse").isEmpty());

		PurchasingManager.setPaid(true);
		String requestId = nativeInvoke("AmazonIAPPurchase", "sku1");
		settle();
		JSONObject response = new JSONObject(received("onAmazonPurchaseResponse").get(0));
		// The request id nativeInvoke returned comes back as the purchase nonce, tying the
		// response to its call.
		assertEquals(requestId, response.getString("PurchaseNonce"));
		assertEquals(PurchasingManager.USER_ID, response.getString("PurchaseAmazonUsrId"));
		// The receipt is nested as a JSON string inside the response, so it is parsed a second
		// time.
		JSONObject receipt = new JSONObject(response.getString("PurchaseReceipt"));
		assertEquals("sku1", receipt.getString("ReceiptSku"));
		assertEquals("CONSUMABLE", receipt.getString("ReceiptItemType"));
	}
}
