/*
 * On successful billing setup, marks the helper ready, starts the inventory query and tells native
 * that setup finished.
 */
package com.welnetor.copra.billing;

import android.util.Log;

import com.welnetor.copra.NativeInterface;

class SetupListener implements OnSetupFinishedListener {
	final BillingHelper owner;

	SetupListener(BillingHelper billingHelper) {
		owner = billingHelper;
	}

	@Override
	public void onSetupFinished(IabResult result) {
		// On failure, setupDone stays false and native receives no onIabSetupFinished.
		if (!result.isSuccess()) {
			Log.d(owner.logTag, "Problem setting up In-app Billing: "
					+ result);
			return;
		}
		owner.setupDone = true;
		Log.d(owner.logTag, "Setting up In-app Billing Success!");
		Log.d(owner.logTag, "Start Query Products!");
		owner.iabHelper.queryInventoryAsync(true,
				owner.productIds, owner.inventoryListener);
		// Sent right after the query is started, not after it completes.
		NativeInterface.invokeNative("onIabSetupFinished",
				"true");
	}
}
