/*
 * Stores the id from a successful user id response on MiniWorld in the background. Then, on the
 * main thread, it asks for purchase updates for that user from the offset saved under the id, or
 * from BEGINNING the first time. On failure nothing is stored and no request is made.
 */
package com.welnetor.copra.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

class UserIdTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

    final MiniworldAmazonIAPObserver observer;

    UserIdTask(MiniworldAmazonIAPObserver observer){
        this.observer = observer;
    }


    protected Boolean doInBackground(GetUserIdResponse... params) {
        GetUserIdResponse response = params[0];

        if(response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            final String newUserId = response.getUserId();
            observer.miniWorld.setAmazonUserId(newUserId);
        }else{
            Log.v("Amazon-IAP", "onGetUserIdResponse: Unable to get user ID.");
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // onPostExecute runs after doInBackground has finished, so the id read here is normally
        // the one just stored.
        if(result){
            final String userId = observer.miniWorld.getAmazonUserId();
            final SharedPreferences prefs =
                    observer.miniWorld.getApplicationContext().getSharedPreferences(userId, Context.MODE_PRIVATE);
            // Reads the same "offset" key that PurchaseUpdatesTask writes into the same per-user
            // preferences file.
            final Offset offset = Offset.fromString(prefs.getString("offset", Offset.BEGINNING.toString()));
            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
        }
    }
}
