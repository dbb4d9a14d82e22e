/*
 * Called at once on a failed launch, or later from handleActivityResult.
 */
package com.welnetor.copra.billing;

/**
 * Told the outcome of a purchase flow; purchase is null on failure.
 */
public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
