/*
 * Handles one item data response in the background. It builds a JSON object keyed by SKU, with
 * each value being the item string from AmazonIapBridge.itemToJson, and passes it to
 * NativeInterface under "onQueryAmazonProductsResponse". A failed request sends the literal
 * "FAILED" under the same name, and any other status sends nothing.
 */
package com.welnetor.copra.amazon;

import android.os.AsyncTask;
import android.util.Log;

import com.welnetor.copra.NativeInterface;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;

import java.util.Map;

import org.json.JSONObject;

class ItemDataTask extends AsyncTask<ItemDataResponse, Void, Void> {

    final MiniworldAmazonIAPObserver observer;

    ItemDataTask(MiniworldAmazonIAPObserver observer){
        this.observer = observer;
    }

     protected Void doInBackground(ItemDataResponse... params) {

         try{
             final ItemDataResponse itemDataResponse = params[0];
             Log.d("Amazon-IAP", "Query amazon products response got!");
             Map<String, Item> itemData = null;

             switch (itemDataResponse.getItemDataRequestStatus()) {
                 // There is no break here: this case falls through into SUCCESSFUL, so the
                 // available items are still reported after the unavailable SKUs are logged.
                 case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                     // Skus that can not be purchased are listed here.
                     for (String s : itemDataResponse.getUnavailableSkus()) {
                         Log.v("Amazon-IAP", "Unavailable SKU:" + s);
                     }
                 case SUCCESSFUL:
                     itemData = itemDataResponse.getItemData();
                     JSONObject jobject = new JSONObject();

                     for (String sku : itemData.keySet()) {
                         final Item prod = itemData.get(sku);
                         // Each value is a string, for example
                         // {"sku1":"{\"SkuDetailsSku\":\"sku1\",...}"}, so the receiver has to
                         // parse twice.
                         jobject.put(sku, AmazonIapBridge.itemToJson(prod));
                     }

                     Log.d("Amazon-IAP", "Avaiable Amazon products jni JSON : " + jobject.toString());
                     NativeInterface.invokeNative("onQueryAmazonProductsResponse", jobject.toString());
                     break;
                 case FAILED:
                     NativeInterface.invokeNative("onQueryAmazonProductsResponse", "FAILED");
                     break;
                 default:
                     break;
             }

         }catch (Exception e){
             // If building the JSON throws, no callback is sent for this response.
             e.printStackTrace();
         }

         return null;
     }
}
