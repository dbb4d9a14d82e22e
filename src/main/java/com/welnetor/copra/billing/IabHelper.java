/*
 * Wraps the Play Store's in-app billing service behind setup, purchase, inventory and consume
 * calls. startSetup binds the service and must have connected before the other calls, which all go
 * through the service field. A purchase starts in launchPurchaseFlow, which records the request
 * code, item type and listener. It ends when the activity hands its result to
 * handleActivityResult. Inventory queries and consumes block on the service on a new thread, then
 * post their listener call through the main-looper handler. Purchases that arrive with no listener
 * go into pendingPurchases, which queryInventory reports and consume clears.
 */
package com.welnetor.copra.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3). Queries and consumes run on a thread of
 * their own and answer on the UI thread.
 */
public class IabHelper {
	/**
	 * Values 0 and 3 are compared with, or reported in place of, the service's own codes. The
	 * negative ones never come from the service, so a listener can tell a local failure, such as
	 * -1005 for a closed purchase screen, from a store reply.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Item types are sent to the service and stored on each Purchase and SkuDetails;
	 * queryInventory walks both in this order.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * The purchase flow last started in this process, kept across helpers so that a helper made after
	 * the activity was recreated still knows its result.
	 */
	static int flowRequestCode = -1;
	/**
	 * Item type of the last started flow. handleActivityResult tags the returned Purchase with it,
	 * since it reads no type from the result Intent.
	 */
	static String flowItemType = ITEM_TYPE_INAPP;

	/**
	 * logDebug writes under this tag only while debugLog is true; the error in getResponseCode is
	 * logged whatever debugLog is.
	 */
	String logTag = "IabHelper";
	boolean debugLog = false;
	/**
	 * Application context, so the helper keeps no activity alive; startSetup binds and dispose
	 * unbinds on this same context.
	 */
	Context context;
	/**
	 * Every async query and consume posts its listener call through this main-looper handler, so
	 * listeners run on the UI thread while the work runs on a new thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set when the service connects and cleared on disconnect or dispose; every billing call goes
	 * through it, so none may run before setup has connected.
	 */
	IInAppBillingService service;
	/**
	 * Kept so that dispose unbinds the exact connection that was bound; null before startSetup and
	 * after dispose.
	 */
	ServiceConnection serviceConn;
	/**
	 * Listener of the flow in progress in this helper instance; a helper made later starts without
	 * one.
	 */
	OnPurchaseFinishedListener purchaseListener;
	/**
	 * Purchases that reached handleActivityResult while no listener waited, kept until consumed.
	 */
	final List<Purchase> pendingPurchases = new ArrayList<Purchase>();

	public IabHelper(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	void logDebug(String msg) {
		if (debugLog) {
			Log.d(logTag, msg);
		}
	}

	/**
	 * Binds the Play Store billing service and answers listener once. If binding fails at once,
	 * the answer comes here. Otherwise it comes from the connection callback, carrying the
	 * isBillingSupported reply. Only API version 3 with type inapp is checked; subscription
	 * support is not asked.
	 */
	public void startSetup(final OnSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Only service is cleared; onSetupFinished is not called again for a disconnect.
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// A non-zero reply is handed to the listener as the result code unchanged.
					response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
					return;
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
					return;
				}
				logDebug("In-app billing version 3 supported for " + context.getPackageName());
				listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package limits the bind to the Play Store app.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false nothing was bound and no connection callback will come,
		// so the listener is told here. When it returns true, the answer comes later from
		// onServiceConnected instead.
		if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
			listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds and forgets the service and the listener. The static flowRequestCode and
	 * flowItemType are left as they are, as is pendingPurchases, so a helper made later can still
	 * claim the flow's result.
	 */
	public void dispose() {
		logDebug("Disposing.");
		// The null check lets dispose run before startSetup, or twice.
		if (serviceConn != null) {
			context.unbindService(serviceConn);
		}
		serviceConn = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * Asks the service for a buy intent and starts its screen with requestCode; the outcome
	 * arrives later through handleActivityResult. extraData goes to getBuyIntent as the developer
	 * payload. Every failure before the screen starts answers listener at once, with a null
	 * purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Flow state is recorded only once the buy intent is good, and before the screen
			// starts. A failed request leaves the previous flow's code in place, and the result
			// cannot arrive before the state it is checked against.
			flowRequestCode = requestCode;
			flowItemType = itemType;
			purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			// Returning here means the lines after the catches run only for an exception; they
			// clear the listener this call may already have set.
			return;
		} catch (SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		purchaseListener = null;
		listener.onPurchaseFinished(result, null);
	}

	/**
	 * Returns false when the result is not for the purchase flow's request code. Otherwise the purchase
	 * listener gets the outcome; with no listener waiting, a purchase is kept as pending.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// flowRequestCode starts at -1, so before any flow only a result with code -1 would be
		// claimed. After a flow started with 10001, a result for code 1 returns false and is left
		// to the caller.
		if (requestCode != flowRequestCode) {
			return false;
		}
		IabResult result;
		Purchase purchase = null;
		// A missing Intent counts as a bad response even when resultCode is RESULT_OK.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK
				&& getResponseCode(data.getExtras()) == BILLING_RESPONSE_RESULT_OK) {
			// Success needs both RESULT_OK and an OK RESPONSE_CODE. Missing extras count as OK in
			// getResponseCode, so this parse decides. Any exception from it, not only
			// JSONException, becomes IABHELPER_BAD_RESPONSE with no purchase.
			try {
				purchase = new Purchase(flowItemType, data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (Exception e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK with a non-OK code: the service's code is passed on unchanged.
			result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			// Any other result code, such as one an activity defines itself, maps to -1006.
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}

		// The listener is taken and cleared before it is called. Each flow is answered once, and a
		// listener that starts a new flow from its callback keeps the new listener instead of
		// having it wiped.
		OnPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (listener != null) {
			listener.onPurchaseFinished(result, purchase);
		} else if (purchase != null) {
			logDebug("No purchase listener waiting, keeping pending purchase: " + purchase);
			// Locked because queryInventory and consume read and change this list on their worker
			// threads.
			synchronized (pendingPurchases) {
				pendingPurchases.add(purchase);
			}
		}
		return true;
	}

	/**
	 * Runs queryInventory on a new thread and posts the answer to the main looper. On
	 * BillingException the listener gets that exception's result and a null inventory. Calls made
	 * one after another run in parallel, with no order between their answers.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					inventory = queryInventory(querySkuDetails, moreSkus);
				} catch (BillingException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Blocking query, run on queryInventoryAsync's thread. For inapp then subs, it reads owned
	 * purchases and, if asked, details for moreSkus, then adds a snapshot of pendingPurchases. The
	 * first non-OK reply, RemoteException or JSON error ends it with a BillingException, and what
	 * was gathered is discarded. moreSkus must be non-null when querySkuDetails is true, since it
	 * is copied into the query.
	 */
	Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
		Inventory inventory = new Inventory();
		try {
			for (String itemType : new String[] { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS }) {
				// A null continuation token reads only the first page of owned items.
				Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, null);
				checkResponse(owned, "getPurchases");
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists are read by the same index. Purchases are keyed by
				// SKU, so a SKU reported twice keeps the later one, and a SKU owned as both types
				// keeps its subs entry.
				for (int i = 0; i < data.size(); ++i) {
					Purchase purchase = new Purchase(itemType, data.get(i), signatures.get(i));
					inventory.purchaseMap.put(purchase.getSku(), purchase);
				}
				if (querySkuDetails) {
					Bundle query = new Bundle();
					// The same SKU list is asked for under both types. skuMap is keyed by SKU
					// alone, so an id found under subs replaces its inapp details.
					query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
					Bundle details = service.getSkuDetails(3, context.getPackageName(), itemType, query);
					checkResponse(details, "getSkuDetails");
					for (String json : details.getStringArrayList("DETAILS_LIST")) {
						SkuDetails sku = new SkuDetails(itemType, json);
						inventory.skuMap.put(sku.getSku(), sku);
					}
				}
			}
		} catch (RemoteException e) {
			throw new BillingException(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new BillingException(IABHELPER_BAD_RESPONSE,
					"Error parsing JSON response while refreshing inventory.", e);
		}
		// Pending purchases are copied in after the service's list, so one the store also reports
		// as owned can sit both in purchaseMap and here; Inventory.erasePurchase drops both.
		synchronized (pendingPurchases) {
			inventory.pendingPurchases.addAll(pendingPurchases);
		}
		return inventory;
	}

	/**
	 * Wraps the one purchase in a list so single and multi consumes share a worker; the single
	 * listener gets element 0 of each list.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		consumeAsyncInternal(purchases, listener, null);
	}

	public void consumeMultiAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsyncInternal(purchases, null, listener);
	}

	/**
	 * Consumes each purchase in list order on one new thread, recording one result per purchase so
	 * that a failure does not stop the rest, then posts to the main looper. The public callers
	 * pass exactly one non-null listener. The single-listener path reads index 0, so it needs a
	 * non-empty list.
	 */
	void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					try {
						consume(purchase);
						results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
								+ purchase.getSku()));
					} catch (BillingException e) {
						results.add(e.getResult());
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (singleListener != null) {
							singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						}
						if (multiListener != null) {
							multiListener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Blocking consume by purchase token; a RemoteException or a non-OK reply throws a
	 * BillingException carrying the code. Pending entries are removed only after the service
	 * accepts the consume, so after a failed consume the next inventory query reports the purchase
	 * again.
	 */
	void consume(Purchase purchase) throws BillingException {
		int response;
		try {
			logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
			response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
		} catch (RemoteException e) {
			throw new BillingException(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while consuming. " + purchase, e);
		}
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new BillingException(response, "Error consuming sku " + purchase.getSku());
		}
		synchronized (pendingPurchases) {
			// Matches by token, so every pending entry for the same purchase is removed, whichever
			// Purchase object was passed in.
			for (Iterator<Purchase> it = pendingPurchases.iterator(); it.hasNext();) {
				if (it.next().getToken().equals(purchase.getToken())) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Turns a non-OK RESPONSE_CODE into a BillingException naming the call, so queryInventory
	 * stops at the first failed reply.
	 */
	void checkResponse(Bundle bundle, String call) throws BillingException {
		int response = getResponseCode(bundle);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new BillingException(response, call + " failed");
		}
	}

	/**
	 * The bundle's RESPONSE_CODE; a missing one means OK, as the service leaves it out then.
	 */
	int getResponseCode(Bundle bundle) {
		// A null bundle counts as OK, the same as a missing code.
		Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		// Any other type is logged even with debug logging off and is reported as
		// IABHELPER_BAD_RESPONSE.
		Log.e(logTag, "Unexpected type for RESPONSE_CODE: " + o.getClass().getName());
		return IABHELPER_BAD_RESPONSE;
	}
}
