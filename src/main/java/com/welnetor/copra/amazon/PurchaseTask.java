/*
 * Handles one purchase response in the background. It keeps MiniWorld's Amazon user id in step
 * with the buyer and reports successful purchases to NativeInterface as JSON from
 * AmazonIapBridge.purchaseResponseToJson. The result is true for SUCCESSFUL and ALREADY_ENTITLED
 * and false for the other statuses.
 */
package com.welnetor.copra.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welnetor.copra.NativeInterface;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

class PurchaseTask extends AsyncTask<PurchaseResponse, Void, Boolean>{
    final MiniworldAmazonIAPObserver observer;

    PurchaseTask(MiniworldAmazonIAPObserver observer){
        this.observer = observer;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Boolean doInBackground(PurchaseResponse... params) {
        final String userId, requestId;
        final PurchaseResponse purchaseResponse = params[0];
        userId = observer.miniWorld.getAmazonUserId();
        requestId = purchaseResponse.getRequestId();

        Log.d("Amazon-IAP", "Purchase response : " + AmazonIapBridge.purchaseResponseToJson(purchaseResponse));

        // When the buyer differs from the stored user, the stored id is replaced. Purchase updates
        // are then requested from the offset saved in that user's own preferences file, or from
        // BEGINNING if none was saved.
        if (!purchaseResponse.getUserId().equals(userId)) {
            observer.miniWorld.setAmazonUserId(purchaseResponse.getUserId());
            final SharedPreferences prefs =
                    observer.miniWorld.getSharedPreferences(observer.miniWorld.getAmazonUserId(), Context.MODE_PRIVATE);
            final Offset offset = Offset.fromString(prefs.getString("offset", Offset.BEGINNING.toString()));
            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
        }

        switch(purchaseResponse.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                Log.d("Amazon-IAP", "Purchase success jni JSON : " + AmazonIapBridge.purchaseResponseToJson(purchaseResponse));
                // Only SUCCESSFUL reaches NativeInterface; ALREADY_ENTITLED, FAILED and
                // INVALID_SKU are only logged with their request id.
                NativeInterface.invokeNative("onAmazonPurchaseResponse", AmazonIapBridge.purchaseResponseToJson(purchaseResponse));
                return true;
            case ALREADY_ENTITLED:
                Log.v("Amazon-IAP", "Purcahse ALREADY_ENTITLED:" + requestId);
                return true;
            case FAILED:
                Log.v("Amazon-IAP", "Purchase FAILED:" + requestId);
                return false;
            case INVALID_SKU:
                Log.v("Amazon-IAP", "Purchase INVALID_SKU:" + requestId);
                return false;
        }

        return false;
    }

}
