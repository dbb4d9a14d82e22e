/*
 * Starts Amazon in-app purchasing requests and turns items, receipts and purchase responses into
 * JSON strings with its static helpers. A request returns at once, and its result arrives later
 * through the MiniworldAmazonIAPObserver that registerObserver installs, so registerObserver has
 * to run before any query or purchase is started. The background tasks use the same JSON helpers
 * when they pass results on to NativeInterface. Each helper returns an empty string instead of
 * throwing when its input is null or when building the JSON fails.
 */
package com.welnetor.copra.amazon;

import android.util.Log;

import com.welnetor.miniworld.MiniWorld;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonIapBridge {

    private MiniWorld miniWorld;
    String tag = "Amazon-IAP";

    public AmazonIapBridge(MiniWorld miniWorld){
        this.miniWorld = miniWorld;
    }

    /**
     * Maps the item type enum to a fixed name; null or any other value gives "UNKNOWN", which is
     * what a receipt or item with no type reports.
     */
    public static String itemTypeToString(Item.ItemType itemType) {
        if(Item.ItemType.CONSUMABLE == itemType){
            return "CONSUMABLE";
        }else  if(Item.ItemType.ENTITLED == itemType){
            return "ENTITLED";
        }else if(Item.ItemType.SUBSCRIPTION == itemType){
            return "SUBSCRIPTION";
        }else{
            return "UNKNOWN";
        }
    }

    /**
     * Builds a JSON object string with the SkuDetails* keys. A null item, or a failing put, gives
     * the empty string, and ItemDataTask then stores that empty string as the value for the item's
     * SKU.
     */
    public static String itemToJson(Item item){
        try{
            JSONObject itemJson = new JSONObject();
            if(item == null){
                return "";
            }

            itemJson.put("SkuDetailsItemType", AmazonIapBridge.itemTypeToString(item.getItemType()));
            itemJson.put("SkuDetailsSku", item.getSku());
            itemJson.put("SkuDetailsPrice", item.getPrice());
            itemJson.put("SkuDetailsTitle", item.getTitle());
            itemJson.put("SkuDetailsDescription", item.getDescription());

            return itemJson.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String purchaseResponseToJson(PurchaseResponse purchaseResponse){
        try{
            if(purchaseResponse == null){
                return "";
            }
            JSONObject purchaseJson = new JSONObject();
            // The receipt is stored as a JSON string, not as a nested object, so a reader has to
            // parse this value a second time. A null receipt stores "" here.
            purchaseJson.put("PurchaseReceipt", AmazonIapBridge.receiptToJson(purchaseResponse.getReceipt()));
            purchaseJson.put("PurchaseNonce", purchaseResponse.getRequestId());
            purchaseJson.put("PurchaseAmazonUsrId", purchaseResponse.getUserId());
            return purchaseJson.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static String receiptToJson(Receipt receipt){
        try{
            if(receipt == null){
                return "";
            }

            JSONObject receiptJson = new JSONObject();
            receiptJson.put("ReceiptItemType", AmazonIapBridge.itemTypeToString(receipt.getItemType()));
            receiptJson.put("ReceiptSku", receipt.getSku());
            receiptJson.put("ReceiptToken", receipt.getPurchaseToken());
            // A receipt without a subscription period gets an empty string, so the
            // ReceiptSubscriptionPeriod key is present either way and readers need no missing-key
            // case.
            if(null == receipt.getSubscriptionPeriod()){
                receiptJson.put("ReceiptSubscriptionPeriod", "");
            }else{
                receiptJson.put("ReceiptSubscriptionPeriod", receipt.getSubscriptionPeriod().toString());
            }
            return receiptJson.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

  /**
   * The request methods below deliver their results to this observer, so this call must come
   * before queryProducts, purchaseProduct or queryUserId.
   */
  public void registerObserver(){
      final PurchasingObserver myPurchasingObserver = new MiniworldAmazonIAPObserver(miniWorld);
     PurchasingManager.registerObserver(myPurchasingObserver);
     Log.d(tag, "registerIAPObserver");
  }

  /**
   * Expects products to be a JSON array of SKU strings, such as ["a","b","a"], which yields the
   * set {a, b} because the HashSet drops duplicates. A string that is not a JSON array ends in the
   * catch, and no request is sent.
   */
  public void queryProducts(String products){
      try{
          JSONArray jarr = new JSONArray(products);
          if(jarr == null){
              Log.d(tag, "HeHe, parse products array failed : " + products);
              return;
          }
          Log.d(tag, jarr.toString());

          Set<String> skus = new HashSet<String>();
          int n = jarr.length();
          for(int i = 0; i < n; ++i){
              String sku = jarr.getString(i);
              skus.add(sku);
          }

          Log.d(tag, "queryAmazonProducts");
          // The item data comes back later through onItemDataResponse, which hands it to an
          // ItemDataTask.
          PurchasingManager.initiateItemDataRequest(skus);
      }catch (Exception e){
          e.printStackTrace();
      }
  }

  /**
   * Returns the request id assigned to the purchase, which purchaseResponseToJson later reports as
   * PurchaseNonce; it returns "" if the call throws.
   */
  public String purchaseProduct(String product){
      try{
          Log.d(tag, "purchaseAmazonProduct");
          return PurchasingManager.initiatePurchaseRequest(product);
      }catch (Exception e){
          e.printStackTrace();
      }
      return "";
  }

  /**
   * The answer lands in onGetUserIdResponse, where a UserIdTask stores the id and then asks for
   * purchase updates.
   */
  public void queryUserId(){
      PurchasingManager.initiateGetUserIdRequest();
      Log.d(tag, "queryAmazonUsrId");
  }
}
