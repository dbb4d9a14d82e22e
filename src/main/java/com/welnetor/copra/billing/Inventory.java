/*
 * Holds one inventory query's answer: maps keyed by SKU that keep insertion order, plus a list of
 * pending purchases. queryInventory fills the package-private fields directly. The getters return
 * copies, so changing a returned list leaves the inventory as it was.
 */
package com.welnetor.copra.billing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What queryInventoryAsync found: the owned purchases by SKU, the SKU details, and the helper's
 * pending purchases (results that arrived while no purchase listener was waiting).
 */
public class Inventory {
	Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
	Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();
	List<Purchase> pendingPurchases = new ArrayList<Purchase>();

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	/**
	 * Drops the SKU's purchase, owned or pending, so that it is consumed once.
	 */
	public void erasePurchase(String sku) {
		purchaseMap.remove(sku);
		// Every pending entry with the SKU is removed, not just the first. IabHelper's own
		// pendingPurchases list is untouched; only consuming clears entries there.
		for (Iterator<Purchase> it = pendingPurchases.iterator(); it.hasNext();) {
			if (it.next().getSku().equals(sku)) {
				it.remove();
			}
		}
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchaseMap.keySet());
	}

	public List<SkuDetails> getAllSkuDetails() {
		return new ArrayList<SkuDetails>(skuMap.values());
	}

	public List<Purchase> getPendingPurchases() {
		return new ArrayList<Purchase>(pendingPurchases);
	}
}
