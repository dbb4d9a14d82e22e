package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store behind the in-app billing service, a billing host that is not
 * rebuilt. It knows the products its caller gives it. The buy intent opens the purchase screen,
 * whose result (RESULT_OK with the intent's extras) is handed back to the activity by whoever plays
 * the user: unpaid, the user cancelled; paid, only when a test's own call sets it. A paid purchase
 * is owned until consumed. Purchases are not signed.
 */
public class PlayStore implements IInAppBillingService {

	static final PlayStore STORE = new PlayStore();
	private static final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private static boolean billingSupported = true;
	private static boolean paid;
	private static int orders;

	public static synchronized void addProduct(String sku, String type, String price, String title,
			String description) throws JSONException {
		products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
				.put("title", title).put("description", description));
	}

	public static synchronized void setBillingSupported(boolean supported) {
		billingSupported = supported;
	}

	/** For a test's own call only. */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static synchronized void reset() {
		products.clear();
		owned.clear();
		billingSupported = true;
		paid = false;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return billingSupported && apiVersion >= 3 ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			JSONObject product = products.get(sku);
			if (product != null && type.equals(product.optString("type"))) {
				details.add(product.toString());
			}
		}
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		JSONObject product = products.get(sku);
		// An owned product that is not yet consumed is sold again here, whereas Google Play
		// answers 7 (ITEM_ALREADY_OWNED).
		if (product == null || !type.equals(product.optString("type"))) {
			return response(4);
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		screen.putExtra("RESPONSE_CODE", 1);
		if (paid) {
			orders++;
			String token = packageName + ".token." + orders;
			try {
				JSONObject purchase = new JSONObject().put("orderId", "order." + orders)
						.put("packageName", packageName).put("productId", sku)
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", token);
				owned.put(token, purchase);
				screen.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
						.putExtra("INAPP_DATA_SIGNATURE", "");
			} catch (JSONException e) {
				return response(6);
			}
		}
		Bundle answer = response(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), orders,
				screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		// continuationToken is ignored and all owned purchases come in one answer with no
		// INAPP_CONTINUATION_TOKEN or INAPP_PURCHASE_ITEM_LIST, whereas Google Play pages long
		// lists and sends both.
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			if (type.equals(products.get(purchase.optString("productId")).optString("type"))) {
				data.add(purchase.toString());
				signatures.add("");
			}
		}
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
