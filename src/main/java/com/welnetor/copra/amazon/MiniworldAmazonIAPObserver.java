/*
 * Receives the purchasing library's callbacks and gives each response to its own AsyncTask, which
 * does the parsing and preference work in the background. The tasks reach back through this
 * observer to MiniWorld, whose Amazon user id they read and write, and to logReceipt. At startup,
 * onSdkAvailable asks for the user id, UserIdTask stores it and asks for purchase updates from the
 * saved offset, and PurchaseUpdatesTask saves each new offset and asks again while more pages
 * remain. Item data and purchase responses answer requests started through AmazonIapBridge.
 */
package com.welnetor.copra.amazon;

import android.util.Log;

import com.welnetor.miniworld.MiniWorld;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

public class MiniworldAmazonIAPObserver extends BasePurchasingObserver {

    /**
     * Shared with the tasks, which read and write the current Amazon user id through it.
     */
    final MiniWorld miniWorld;

    public MiniworldAmazonIAPObserver(MiniWorld miniWorld){
        // MiniWorld is passed to the base class as its Context, and the tasks also use it for
        // shared preferences.
        super(miniWorld);
        this.miniWorld = miniWorld;
    }

    /*
     * Helper method to output the contents of a receipt to logcat
     * @param receipt	- Amazon receipt to output.
     */
    final void logReceipt(final Receipt receipt) {
        // Expects a non-null receipt; a null subscription period is printed as "null" by
        // String.format.
        Log.v("Amazon-IAP", String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(),
                receipt.getSku(), receipt.getSubscriptionPeriod()));
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onGetUserIdResponse(com.amazon.inapp.purchasing.GetUserIdResponse)
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        Log.v("Amazon-IAP", "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Log.v("Amazon-IAP", "RequestId:" + getUserIdResponse.getRequestId());
        Log.v("Amazon-IAP", "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

        // The stored user id is updated before any purchase updates are asked for under it,
        // because UserIdTask only starts that request in onPostExecute.
        new UserIdTask(this).execute(getUserIdResponse);

    }

    /*
     * (non-Javadoc)
     * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onItemDataResponse(com.amazon.inapp.purchasing.ItemDataResponse)
     */
    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        Log.v("Amazon-IAP", "onItemDataResponse recieved");
        Log.v("Amazon-IAP", "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Log.v("Amazon-IAP", "ItemDataRequestId" + itemDataResponse.getRequestId());
        // The ItemDataTask builds the JSON and hands the result to NativeInterface.
        new ItemDataTask(this).execute(itemDataResponse);
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseResponse(com.amazon.inapp.purchasing.PurchaseResponse)
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Log.v("Amazon-IAP", "onPurchaseResponse recieved");
        Log.v("Amazon-IAP", "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
        // A PurchaseTask checks whether the user has changed and reports successful purchases.
        new PurchaseTask(this).execute(purchaseResponse);
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseUpdatesResponse(com.amazon.inapp.purchasing.PurchaseUpdatesResponse)
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.v("Amazon-IAP", "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
        Log.v("Amazon-IAP", "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
        Log.v("Amazon-IAP", "RequestID:" + purchaseUpdatesResponse.getRequestId());
        // Each page of updates gets its own task, and a follow-up page re-enters here through the
        // next request that the task starts.
        new PurchaseUpdatesTask(this).execute(purchaseUpdatesResponse);
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.inapp.purchasing.BasePurchasingObserver#onSdkAvailable(boolean)
     */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        Log.v("Amazon-IAP", "onSdkAvailable recieved: IsSandboxMode ? -" + isSandboxMode);
        // Starts the user id and purchase updates chain once the library is ready;
        // AmazonIapBridge.queryUserId starts the same request.
        PurchasingManager.initiateGetUserIdRequest();
    }
}
