/*
 * Game activity that loads the native library and sets up Google and Amazon billing and Tapjoy. It
 * keeps the screen on unless lock pattern is enabled. A setting change flows through
 * setLockPatternEnabled, then UiRefreshTask on a new thread, then WorldHandler message 1, then
 * applyKeepScreenFlag. Amazon billing work starts only when the native layer names Amazon as the
 * provider.
 */
package com.welnetor.miniworld;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.welnetor.copra.NativeInterface;
import com.welnetor.copra.amazon.AmazonIapBridge;
import com.welnetor.copra.billing.BillingHelper;
import com.appflood.w;
import com.tapjoy.e;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MiniWorld extends Cocos2dxActivity {
	static {
		// Loaded when the class is initialised, so the library is present before any instance
		// exists.
		System.loadLibrary("miniworld");
	}
	
	
	private BillingHelper iabHelper;
	private ContentResolver contentResolver;
	/**
	 * Built during construction, so it belongs to the looper of the thread that creates the
	 * activity, and applyKeepScreenFlag runs there.
	 */
	Handler handler = new WorldHandler(this);
	
	private AmazonIapBridge amazonBilling;

    private String amazonUserId;
    /**
     * Starts false, so the screen is kept on until a setting arrives.
     */
    private boolean lockPatternEnabled;
	final void applyKeepScreenFlag(){
		Window w = getWindow();
		if(lockPatternEnabled){
			w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.d("CPAndroidSetting", "enable lock pattern!");
		}else{
			w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.d("CPAndroidSetting", "disable lock pattern!");
		}
	}

	public BillingHelper getIabHelper() {
		return iabHelper;
	}

	public void setAmazonUserId(String userId) {
		this.amazonUserId = userId;
	}

	public String getAmazonUserId() {
		return amazonUserId;
	}
	
	public void queryAmazonProducts(String products){
		amazonBilling.queryProducts(products);
	}
	public String getFilesDirPath() {
		return getFilesDir().getAbsolutePath();
	}
	
	public String purchaseAmazonProduct(String productSku){
		return amazonBilling.purchaseProduct(productSku);
	}

	/**
	 * Only the exact strings "true" or "false" change the setting; any other value keeps it, yet
	 * the flags are still reapplied.
	 */
	public void setLockPatternEnabled(String newsetting) {
		if("true".equals(newsetting)){
			lockPatternEnabled = true;
		}else if("false".equals(newsetting)){
			lockPatternEnabled = false;
		}
		
		// the window flags are applied on the handler's thread
		new Thread(new UiRefreshTask(this)).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CPAndroidInAppBilling", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, so pass it to the superclass
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("CPAndroidInAppBilling", "onActivityResult handled by IABUtil.");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		w.a(this,
				"YOUR_APPFLOOD_APP_KEY",
				"YOUR_APPFLOOD_SECRET_KEY",
				31);

		Log.d("MiniWorldJava", "Cocos2dxActivity::OnCreate!");
		super.onCreate(savedInstanceState);
		NativeInterface.setActivity(this);
		contentResolver = getContentResolver();
		
		// The billing helpers exist only from here on, so the Amazon query and purchase methods
		// need onCreate to have run first.
		amazonBilling = new AmazonIapBridge(this);
		iabHelper = new BillingHelper(this);

		 // set up the Tapjoy SDK
        e.a(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onDestroy() {
		if (iabHelper != null) {
			iabHelper.dispose();
		}
		// Cleared after dispose, so getIabHelper returns null once the activity is destroyed.
		iabHelper = null;
		super.onDestroy();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		String iapProvider = NativeInterface.invokeNative("getIAPProviderIdentify", "");
		if("amazon".equals(iapProvider)){
			amazonBilling.queryUserId();
		}
	}

	@Override
	public void onStart() {
      super.onStart();
      
      // onStart runs before onResume, so the Amazon observer is registered before onResume asks
      // for the user id.
      String iapProvider = NativeInterface.invokeNative("getIAPProviderIdentify", "");
		if("amazon".equals(iapProvider)){
			amazonBilling.registerObserver();
		}
    }
}
