package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's in-app billing service interface (version 3), a billing host that is
 * not rebuilt: only the members IabHelper calls. Robolectric's binding hands the app no binder, so
 * Stub.asInterface gives the stand-in store, PlayStore.
 */
public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub {

		public static IInAppBillingService asInterface(IBinder binder) {
			// The binder is ignored, whereas the AIDL-generated asInterface gives null for a null
			// binder and otherwise a proxy over it.
			return PlayStore.STORE;
		}
	}
}
