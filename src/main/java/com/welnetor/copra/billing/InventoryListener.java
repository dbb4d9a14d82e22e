/*
 * Handles the inventory query started after setup. It caches the inventory on the helper and
 * collects owned and pending purchases in state 0 to consume in one batch. Finally it sends SKU
 * details to native.
 */
package com.welnetor.copra.billing;

import android.util.Log;

import com.welnetor.copra.NativeInterface;

import java.util.ArrayList;
import java.util.List;

class InventoryListener implements QueryInventoryFinishedListener {
	final BillingHelper owner;

	InventoryListener(BillingHelper billingHelper) {
		owner = billingHelper;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

		Log.d(owner.logTag, "Query inventory finished.");
		// On failure, the cleared cache makes later sendSkuDetails calls answer "failed" too.
		if (result.isFailure()) {
			owner.inventory = null;
			owner.logError("Failed to query inventory: " + result);
			NativeInterface.invokeNative(
					"onQuerySkuDetailsFinished", "failed");
			return;
		}

		owner.inventory = inventory;
		List<String> owned = owner.inventory.getAllOwnedSkus();
		for (int i = 0; i < owned.size(); ++i) {
			Log.d(owner.logTag, "Owned Sku = "
					+ owned.get(i));
		}

		// Collect completed purchases so they can be consumed
		List<Purchase> toConsume = new ArrayList<Purchase>();
		for (int i = 0; i < owned.size(); ++i) {
			String sku = owned.get(i);
			Purchase p = owner.inventory.getPurchase(sku);
			// Each purchased SKU is erased from the cached inventory as it is queued, so the cache
			// no longer lists it as owned.
			if (owner.isPurchased(p)) {
				Log.d(owner.logTag, "Abaddoning owned purchases: "
						+ sku + " timestamp: " + p.getPurchaseTime());
				toConsume.add(p);
				owner.inventory.erasePurchase(p.getSku());
			} else {
				Log.d(owner.logTag, "Should not own sku with state = "
						+ p.getPurchaseState() + " timestamp: " + p.getPurchaseTime());
			}
		}

		List<Purchase> pendings = owner.inventory.getPendingPurchases();
		for (int i = 0; i < pendings.size(); ++i) {
			Purchase p = pendings.get(i);
			if (owner.isPurchased(p)) {
				Log.d(owner.logTag, "Resuming pending purchases: "
						+ p.getSku() + " timestamp: " + p.getPurchaseTime());
				toConsume.add(p);
				owner.inventory.erasePurchase(p.getSku());
			} else {
				Log.d(owner.logTag,
						"Should not have pending purchase with state = "
								+ p.getPurchaseState() + " timestamp: " + p.getPurchaseTime());
			}
		}

		// consumeMultiAsync is started only when there is something to consume. Its results arrive
		// later through ConsumeMultiListener as onPurchaseResult calls.
		if (toConsume.size() != 0) {
			owner.iabHelper.consumeMultiAsync(toConsume,
					owner.consumeMultiListener);
		}

		// Runs right after the consume is started, without waiting for it, so native can receive
		// the SKU list before any purchase results.
		owner.sendSkuDetails();
	}
}
