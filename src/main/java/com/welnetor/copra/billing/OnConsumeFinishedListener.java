/*
 * Called once per consumeAsync call, with the purchase passed in and its result.
 */
package com.welnetor.copra.billing;

/**
 * Answered on the UI thread when IabHelper.consumeAsync is done.
 */
public interface OnConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, IabResult result);
}
