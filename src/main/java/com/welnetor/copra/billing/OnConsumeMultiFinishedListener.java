/*
 * Gets the very list consumeMultiAsync was given; results.get(i) belongs to purchases.get(i).
 */
package com.welnetor.copra.billing;

import java.util.List;

/**
 * Answered on the UI thread when IabHelper.consumeMultiAsync is done: one IabResult per purchase, in order.
 */
public interface OnConsumeMultiFinishedListener {
	void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
}
