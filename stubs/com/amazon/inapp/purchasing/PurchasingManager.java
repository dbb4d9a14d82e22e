package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's In-App Purchasing SDK (com.amazon.inapp.purchasing), a billing host that is
 * not rebuilt: the store itself. It has one user and knows the products its caller gives it. Each
 * initiate...Request returns a new request id, and its response reaches the registered observer
 * later, on the main thread. A purchase answers FAILED (unpaid) unless a test's own call sets it
 * paid; a paid purchase leaves a receipt that purchase updates list, PAGE_SIZE at a time.
 */
public final class PurchasingManager {

	public static final String USER_ID = "amazon-user";
	public static final int PAGE_SIZE = 2;
	private static final String TAG = "PurchasingManager";
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final Map<String, Item> items = new HashMap<String, Item>();
	private static final List<Receipt> receipts = new ArrayList<Receipt>();
	private static PurchasingObserver observer;
	private static boolean paid;
	private static int requests;

	public static synchronized void addItem(Item item) {
		items.put(item.getSku(), item);
	}

	/** For a test's own call only. */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static synchronized void reset() {
		items.clear();
		receipts.clear();
		observer = null;
		paid = false;
	}

	public static synchronized void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		Log.d(TAG, "observer registered");
		respond(Boolean.TRUE);
	}

	public static synchronized String initiateGetUserIdRequest() {
		String id = nextRequestId("get user id");
		respond(new GetUserIdResponse(id, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
		return id;
	}

	public static synchronized String initiateItemDataRequest(Set<String> skus) {
		String id = nextRequestId("item data " + skus);
		Map<String, Item> itemData = new HashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (items.containsKey(sku)) {
				itemData.put(sku, items.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		respond(new ItemDataResponse(id, unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, unavailable, itemData));
		return id;
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		String id = nextRequestId("purchase " + sku);
		Item item = items.get(sku);
		Receipt receipt = null;
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		if (item == null) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		} else if (paid) {
			Item.ItemType type = item.getItemType();
			receipt = new Receipt(sku, type,
					type == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new Date(), null) : null, "token-" + id);
			receipts.add(receipt);
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
		}
		respond(new PurchaseResponse(id, USER_ID, status, receipt));
		return id;
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		String id = nextRequestId("purchase updates from " + offset);
		int from = Math.min(offset.position(), receipts.size());
		int to = Math.min(from + PAGE_SIZE, receipts.size());
		// The revoked SKUs are always empty here, whereas Amazon's answer lists SKUs whose
		// entitlement was revoked.
		respond(new PurchaseUpdatesResponse(id, USER_ID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				new LinkedHashSet<Receipt>(receipts.subList(from, to)), new HashSet<String>(),
				new Offset(String.valueOf(to)), to < receipts.size()));
		return id;
	}

	private static String nextRequestId(String request) {
		String id = "request-" + (++requests);
		Log.d(TAG, request + " (" + id + ")");
		return id;
	}

	/** Hands the response to the observer registered when it is delivered, on the main thread. */
	private static void respond(final Object response) {
		main.post(new Runnable() {
			@Override
			public void run() {
				PurchasingObserver o = observer;
				if (o == null) {
					return;
				}
				if (response instanceof Boolean) {
					// Always reports sandbox mode as true, whereas Amazon's SDK passes whether it
					// really runs in sandbox mode.
					o.onSdkAvailable(true);
				} else if (response instanceof GetUserIdResponse) {
					o.onGetUserIdResponse((GetUserIdResponse) response);
				} else if (response instanceof ItemDataResponse) {
					o.onItemDataResponse((ItemDataResponse) response);
				} else if (response instanceof PurchaseResponse) {
					o.onPurchaseResponse((PurchaseResponse) response);
				} else {
					o.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) response);
				}
			}
		});
	}
}
