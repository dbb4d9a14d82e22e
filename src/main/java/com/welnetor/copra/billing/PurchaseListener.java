/*
 * Consumes every successful purchase at once, leaving the report to native to ConsumeListener;
 * failures are only logged.
 */
package com.welnetor.copra.billing;

import android.util.Log;

class PurchaseListener implements OnPurchaseFinishedListener {
	final BillingHelper owner;

	PurchaseListener(BillingHelper billingHelper) {
		owner = billingHelper;
	}

	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase) {
		try {
			Log.d(owner.logTag, "Purchase Finished!");
			if (result.isFailure()) {
				owner.logError("Error Purchasing: " + result);
			} else {
				Log.d(owner.logTag,
						"Purchase success, start consuming. infomation : "
								+ purchase.toString());
				// Nothing reaches native here; onPurchaseResult is sent only after the consume
				// succeeds.
				owner.iabHelper.consumeAsync(purchase,
						owner.consumeListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
