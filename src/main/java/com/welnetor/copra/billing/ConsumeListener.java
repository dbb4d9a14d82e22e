/*
 * Reports a finished single consume to native as onPurchaseResult, packing the result and purchase
 * JSON strings into one object.
 */
package com.welnetor.copra.billing;

import android.util.Log;

import com.welnetor.copra.NativeInterface;

import org.json.JSONObject;

class ConsumeListener implements OnConsumeFinishedListener {
	final BillingHelper owner;

	ConsumeListener(BillingHelper billingHelper) {
		owner = billingHelper;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		try {
			Log.d(owner.logTag, "Consume Finished!");

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("IabResult", owner.resultToJson(result));
			jsonObj.put("Purchase", owner.purchaseToJson(purchase));
			// A failed consume is only logged, so native gets no onPurchaseResult for it. A null
			// result throws and is printed.
			if (result.isFailure()) {
				owner.logError("Error Consuming: " + result);
			} else {
				Log.d(owner.logTag, "Consume success: "
						+ result.toString()
						+ ", purchase: " + purchase.toString());
				NativeInterface.invokeNative(
						"onPurchaseResult", jsonObj.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
