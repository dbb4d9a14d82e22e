/*
 * Processes one page of purchase updates. It checks that the page belongs to the current user,
 * logs revoked SKUs and every receipt, and finds the subscription period with the latest start. It
 * then saves the page's offset in a preferences file named after the user id and asks for the next
 * page while isMore() is true. UserIdTask and PurchaseTask read that saved offset, so a later run
 * resumes from it rather than from BEGINNING.
 */
package com.welnetor.copra.amazon;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

class PurchaseUpdatesTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

    final MiniworldAmazonIAPObserver observer;
    PurchaseUpdatesTask(MiniworldAmazonIAPObserver observer){
        this.observer = observer;
    }

    @Override
    protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
        final String userId;
        final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
        userId = observer.miniWorld.getAmazonUserId();
        // A page for a user other than the stored one is dropped before its offset is saved, so it
        // cannot overwrite the current user's progress.
        if(!purchaseUpdatesResponse.getUserId().equals(userId)){
            return false;
        }

        for (final String s : purchaseUpdatesResponse.getRevokedSkus()) {
            Log.v("Amazon-IAP", "Revoked Sku:" + s);
        }

        switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
            case SUCCESSFUL:
                SubscriptionPeriod activeSub = null;
                final LinkedList<SubscriptionPeriod> canceledSubs = new LinkedList<SubscriptionPeriod>();
                for (final Receipt r : purchaseUpdatesResponse.getReceipts()) {
                    final String sku = r.getSku();
                    switch (r.getItemType()) {
                        case ENTITLED:
                            Log.v("Amazon-IAP", "re-entitled Sku:" + sku);
                            break;
                        case SUBSCRIPTION:
                            final SubscriptionPeriod sp = r.getSubscriptionPeriod();
                            final Date startDate = sp.getStartDate();
                            // Keeps every period with the latest start seen so far: a later start
                            // clears the list and becomes the active one, and an equal start is
                            // added to the list. For example, starts on days 1, 5, 5 and 3 leave
                            // activeSub as the first day-5 period and canceledSubs holding both
                            // day-5 periods, while day 3 is ignored.
                            if ((activeSub == null) || startDate.after(activeSub.getStartDate())) {
                                // This is newer, so clear all the others
                                canceledSubs.clear();
                                canceledSubs.add(sp);
                                activeSub = sp;
                            } else if (startDate.equals(activeSub.getStartDate())) {
                                canceledSubs.add(r.getSubscriptionPeriod());
                            }
                            break;
                        default:
                            break;
                    }

                    // Every receipt is logged whatever its item type, including those that fall to
                    // the default case.
                    observer.logReceipt(r);
                }
                // See if there are any canceled subscriptions
                if (activeSub != null) {
                    final Iterator<SubscriptionPeriod> csp = canceledSubs.iterator();
                    while (csp.hasNext()) {
                        final SubscriptionPeriod nsp = csp.next();
                        if (nsp.getEndDate() != null) {
                            break;
                        }
                    }
                }
                // The offset is committed before the next request, so a later page or a restart
                // continues from here; commit writes synchronously, which runs off the main thread
                // because this is doInBackground.
                final Offset offset = purchaseUpdatesResponse.getOffset();
                observer.miniWorld.getApplicationContext().getSharedPreferences(userId, Context.MODE_PRIVATE)
                        .edit().putString("offset", offset.toString()).commit();
                // Request the next batch of receipts when the response has more
                if (purchaseUpdatesResponse.isMore()) {
                    Log.v("Amazon-IAP", "Initiating Another Purchase Updates with offset: " + offset.toString());
                    // The next page comes back through onPurchaseUpdatesResponse and a new task,
                    // and the loop stops once a page reports no more.
                    PurchasingManager.initiatePurchaseUpdatesRequest(offset);
                }
                return true;
            // On failure the task returns false, leaving the previously saved offset in place.
            case FAILED:
                Log.v("Amazon-IAP", "PurchaseUpdatesRequest failed!");
                break;
        }

        return false;
    }
}
