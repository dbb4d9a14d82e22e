/*
 * Reports each purchase of a batch consume to native as its own onPurchaseResult, pairing
 * purchases and results by index.
 */
package com.welnetor.copra.billing;

import android.util.Log;

import com.welnetor.copra.NativeInterface;

import java.util.List;

import org.json.JSONObject;

class ConsumeMultiListener implements OnConsumeMultiFinishedListener {
	final BillingHelper owner;

	ConsumeMultiListener(BillingHelper billingHelper) {
		owner = billingHelper;
	}

	@Override
	public void onConsumeMultiFinished(List<Purchase> purchases,
			List<IabResult> results) {
		Log.d(owner.logTag, "Consume Muti Finished!");
		// Pairing needs equal lengths; on a mismatch nothing at all is reported.
		if (purchases.size() != results.size()) {
			owner.logError("Error consumeing: purchases.size() != result.size()");
			return;
		}

		try {
			for (int i = 0; i < purchases.size(); ++i) {
				IabResult result = results.get(i);
				Purchase purchase = purchases.get(i);

				JSONObject jsonObj = new JSONObject();
				jsonObj.put("IabResult", owner.resultToJson(result));
				jsonObj.put("Purchase", owner.purchaseToJson(purchase));
				// Failures are only logged. An exception on one item ends the loop, so later items
				// in the batch are not reported.
				if (result.isFailure()) {
					owner.logError("Error Consuming: " + result);
				} else {
					Log.d(owner.logTag, "Consume success: "
							+ result.toString()
							+ ", purchase: " + purchase.toString());
					NativeInterface.invokeNative(
							"onPurchaseResult", jsonObj.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
