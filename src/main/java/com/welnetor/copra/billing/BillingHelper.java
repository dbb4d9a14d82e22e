/*
 * Runs the in-app billing flow around IabHelper and reports each step to native code through
 * NativeInterface.invokeNative. startSetup records product ids and starts setup. SetupListener
 * then queries inventory with those ids, InventoryListener caches the inventory, consumes
 * already-completed purchases and sends SKU details. startPurchase or startSubscription launch a
 * purchase whose success PurchaseListener consumes and ConsumeListener reports. The listeners
 * share this object's package-private fields (iabHelper, inventory, setupDone, productIds,
 * logTag), so they act on whatever state the last callback left.
 */
package com.welnetor.copra.billing;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.welnetor.copra.NativeInterface;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillingHelper {

	private Cocos2dxActivity activity;
	IabHelper iabHelper;
	/**
	 * Null until a successful inventory query; a failed query sets it back to null.
	 */
	Inventory inventory;

	public BillingHelper(Cocos2dxActivity activity) {
		this.activity = activity;
		iabHelper = new IabHelper(activity);
		iabHelper.enableDebugLogging(true);
		inventoryListener = new InventoryListener(this);
		purchaseListener = new PurchaseListener(this);
		consumeListener = new ConsumeListener(this);
		consumeMultiListener = new ConsumeMultiListener(this);
	}

	String logTag = "CPAndroidInAppBilling";
	/**
	 * Filled by startSetup from its JSON array and later passed to queryInventoryAsync; entries
	 * are appended on each call made before setup succeeds.
	 */
	List<String> productIds = new ArrayList<String>();
	/**
	 * Set to true only by SetupListener after a successful setup.
	 */
	boolean setupDone = false;

	QueryInventoryFinishedListener inventoryListener;
	private OnPurchaseFinishedListener purchaseListener;
	OnConsumeFinishedListener consumeListener;
	OnConsumeMultiFinishedListener consumeMultiListener;

	/**
	 * Returns "" for a null result. Otherwise, response 0 with message "OK" gives
	 * {"IabResultResponse":"0","IabResultMessage":"OK"}, with the code stored as a string.
	 */
	String resultToJson(IabResult result) {
		String messageResult = "";
		try {
			JSONObject json = new JSONObject();
			if (result == null) {
				return messageResult;
			}
			json.put("IabResultResponse",
					String.valueOf(result.getResponse()));
			json.put("IabResultMessage", result.getMessage());
			messageResult = json.toString();
			return messageResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageResult;
	}

	/**
	 * org.json drops a key whose value is null, so a purchase with no order id or payload simply
	 * lacks those keys. Time and state are written as strings.
	 */
	String purchaseToJson(Purchase purchase) {
		String messageResult = "";
		try {
			JSONObject json = new JSONObject();
			if (purchase == null) {
				return messageResult;
			}
			json.put("PurchaseItemType", purchase.getItemType());
			json.put("PurchaseOrderId", purchase.getOrderId());
			json.put("PurchasePackageName", purchase.getPackageName());
			json.put("PurchaseSku", purchase.getSku());
			json.put("PurchaseTime",
					String.valueOf(purchase.getPurchaseTime()));
			json.put("PurchaseState",
					String.valueOf(purchase.getPurchaseState()));
			json.put("PurchaseDeveloperPayload",
					purchase.getDeveloperPayload());
			json.put("PurchaseToken", purchase.getToken());
			json.put("PurchaseSignature",
					purchase.getSignature());
			json.put("PurchaseSignedData",
					purchase.getSignedData());
			messageResult = json.toString();
			return messageResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageResult;
	}

	String skuDetailsToJson(SkuDetails details) {
		String messageResult = "";
		try {
			JSONObject json = new JSONObject();
			if (details == null) {
				return messageResult;
			}
			json.put("SkuDetailsItemType", details.getItemType());
			json.put("SkuDetailsSku", details.getSku());
			json.put("SkuDetailsType", details.getType());
			json.put("SkuDetailsPrice", details.getPrice());
			json.put("SkuDetailsTitle", details.getTitle());
			json.put("SkuDetailsDescription", details.getDescription());
			messageResult = json.toString();
			return messageResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageResult;
	}

	public void dispose() {
		if (iabHelper != null) {
			iabHelper.dispose();
		}
		// After this, iabHelper is null, so any later purchase, setup or activity-result call
		// throws.
		iabHelper = null;
	}

	void logError(String message) {
		Log.e(logTag, "**** Miniworld Error: " + message);
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return iabHelper.handleActivityResult(requestCode, resultCode,
				data);
	}

	public void sendSkuDetails() {
		try {
			// Without a cached inventory, native receives the literal "failed" instead of a JSON
			// array.
			if (inventory == null) {
				NativeInterface.invokeNative(
						"onQuerySkuDetailsFinished", "failed");
				return;
			}
			List<SkuDetails> skuArray = inventory.getAllSkuDetails();
			// An empty list shows a dialog, but "[]" is still sent below.
			if (skuArray.size() == 0) {
				showAlert("Product list is empty");
			}
			JSONArray array = new JSONArray();
			for (int i = 0; i < skuArray.size(); i++) {
				Log.d(logTag, "Got Sku slot infomation: "
						+ skuArray.get(i).toString());
				// Each element is the JSON text of one SKU stored as a string, so native gets an
				// array of strings, not of objects.
				array.put(skuDetailsToJson(skuArray.get(i)));
			}
			NativeInterface.invokeNative(
					"onQuerySkuDetailsFinished", array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAlert(String message) {
		try {
			AlertDialog.Builder bld = new AlertDialog.Builder(
					activity);
			bld.setMessage(message);
			bld.setNeutralButton("OK", null);
			Log.d(logTag, "Showing alert dialog: " + message);
			bld.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPurchased(Purchase purchase) {
		try {
			// Only purchase state 0 counts as purchased; a null purchase throws inside the try and
			// yields false.
			return purchase.getPurchaseState() == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void startSetup(String products) {
		try {
			Log.d(logTag, "Start setting up In-app Billing");
			// A repeat call after setup only re-reports "true"; it neither reparses products nor
			// queries inventory again.
			if (true == setupDone) {
				NativeInterface.invokeNative(
						"onIabSetupFinished", "true");
			} else {
				Log.d(logTag,
						"Request product sku list : " + products);
				// products must be a JSON array of strings, e.g. ["coins_100","gems_10"].
				// Malformed input throws before startSetup, so native never gets
				// onIabSetupFinished.
				JSONArray skus = new JSONArray(products);
				for (int i = 0; i < skus.length(); i++) {
					productIds.add(skus.getString(i));
				}
				iabHelper
						.startSetup(new SetupListener(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores its argument and re-reports the inventory cached by the last query; no new query is
	 * made.
	 */
	public void queryProducts(String products) {
		sendSkuDetails();
	}

	public void startPurchase(String json) {
		try {
			// Expects e.g. {"productId":"coins_100","nonce":"abc"}; a missing key throws
			// JSONException, no flow starts, and native is not told.
			JSONObject jsonObject = new JSONObject(json);
			String product = jsonObject.getString("productId");
			String nonce = jsonObject.getString("nonce");
			Log.d(logTag, "Start Initiative In-App Purchase: "
					+ product + " nonce = " + nonce);
			iabHelper.launchPurchaseFlow(activity, product, "inapp",
					10001, purchaseListener, nonce);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startSubscription(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String product = jsonObject.getString("productId");
			String nonce = jsonObject.getString("nonce");
			Log.d(logTag,
					"Start Initiative Subscription Purchase: " + product
							+ " nonce = " + nonce);
			// Same as startPurchase except for the "subs" item type; both flows use request code
			// 10001 and the shared purchaseListener.
			iabHelper.launchPurchaseFlow(activity, product, "subs",
					10001, purchaseListener, nonce);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
