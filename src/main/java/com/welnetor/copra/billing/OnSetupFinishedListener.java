/*
 * Called once per startSetup, either from the service connection or at once when binding fails.
 */
package com.welnetor.copra.billing;

/**
 * Told whether in-app billing is supported once IabHelper.startSetup has bound the service.
 */
public interface OnSetupFinishedListener {
	void onSetupFinished(IabResult result);
}
