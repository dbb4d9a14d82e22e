/*
 * Runs through IabHelper's main-looper handler; when the query failed, result holds the
 * BillingException's code.
 */
package com.welnetor.copra.billing;

/**
 * Answered on the UI thread when IabHelper.queryInventoryAsync is done; inventory is null on failure.
 */
public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
