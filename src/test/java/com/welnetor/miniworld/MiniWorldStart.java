package com.welnetor.miniworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.PlayStore;
import com.welnetor.copra.NativeInterface;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.ShadowNativeInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches MiniWorld under Robolectric as Android would, then plays the engine. Each line
 * "func param" of the file named by -Dcalls goes to NativeInterface.nativeInvoke, and each answer and
 * every call the native stand-in received are printed. -Dprovider is the IAP provider the native
 * side answers ("" for Google Play, "amazon"); -Dproducts=sku[:subs],... gives both stand-in stores
 * those products. A purchase screen the game opens is closed with the stand-in store's answer.
 * Surefire's default names skip this class; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniWorldStart {

	@Test
	public void play() throws Exception {
		reset();
		// Entries are "sku" or "sku:subs"; "gem_10,vip:subs" gives gem_10 as inapp and CONSUMABLE,
		// and vip as subs and SUBSCRIPTION, each at 0.99 with the sku as title and description.
		// The default "" splits to one empty entry, which the next check skips.
		for (String product : System.getProperty("products", "").split(",")) {
			if (product.isEmpty()) {
				continue;
			}
			// The sku is the text before the first colon, and only the exact suffix ":subs" makes
			// a subscription, so "gem:x" gives sku gem sold as inapp.
			String sku = product.split(":")[0];
			boolean subs = product.endsWith(":subs");
			PlayStore.addProduct(sku, subs ? "subs" : "inapp", "0.99", sku, sku);
			PurchasingManager.addItem(new Item(sku, subs ? Item.ItemType.SUBSCRIPTION : Item.ItemType.CONSUMABLE,
					"0.99", sku, sku));
		}
		// Products go in first, so they are there from the activity's first store request.
		MiniWorld activity = launch(System.getProperty("provider", ""));
		// The last purchase request already answered; comparing by identity marks any later
		// request as new, and null makes the first one new.
		IntentSenderRequest screen = null;
		// A missing -Dcalls property makes Paths.get fail with a NullPointerException before any
		// call runs.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			// The limit of 2 splits only at the first space, so the param keeps its inner spaces;
			// "AndroidBillingStartUp [\"gem_10\"]" gives func AndroidBillingStartUp and param
			// ["gem_10"], and a line with no space passes "".
			String[] call = line.trim().split(" ", 2);
			String answer = NativeInterface.nativeInvoke(call[0], call.length > 1 ? call[1] : "");
			System.out.println(line.trim() + " => \"" + answer + "\"");
			// Settling first lets a purchase screen that is requested from posted or background
			// work show up before the check below.
			settle();
			// Only the latest request is answered, so if one line opens two screens the earlier
			// one gets no result.
			if (shadowOf(activity).getLastIntentSenderRequest() != screen) {
				screen = shadowOf(activity).getLastIntentSenderRequest();
				closePurchaseScreen(activity);
			}
		}
		System.out.println("native side received:");
		for (String[] call : ShadowNativeInterface.getCalls()) {
			System.out.println("  " + call[0] + " " + call[1]);
		}
	}

	/** Clears what the stand-ins keep between runs in one sandbox. */
	public static void reset() {
		ShadowNativeInterface.reset();
		PlayStore.reset();
		PurchasingManager.reset();
	}

	/** MiniWorld through onCreate, onStart and onResume, with the native side answering provider. */
	public static MiniWorld launch(String provider) {
		// Set before the activity is built, because start-up already asks the native side for the
		// provider.
		ShadowNativeInterface.setIapProvider(provider);
		MiniWorld activity = Robolectric.buildActivity(MiniWorld.class).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper until it and the background work feeding it have been quiet a while. */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int quiet = 0;
		// Stops after 10 rounds in a row with no new work, or after 500 rounds: at least about 100
		// ms of sleep, at most about 5 s. A native call in round 3 resets the count, so the
		// earliest exit is after round 13.
		for (int round = 0; round < 500 && quiet < 10; round++) {
			// Counted before idle, so calls made by tasks run in this round also break the quiet
			// streak.
			int calls = ShadowNativeInterface.getCalls().size();
			main.idle();
			try {
				// The sleep gives background threads time to post work that the next idle() will
				// run.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			quiet = main.isIdle() && calls == ShadowNativeInterface.getCalls().size() ? quiet + 1 : 0;
		}
	}

	/** Plays the user on the purchase screen: its result goes back to the activity, as Android does. */
	public static void closePurchaseScreen(Activity activity) {
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		// Takes the next intent the application recorded as started, the purchase screen, and
		// hands it back as the result data. RESULT_OK is always sent, so whether the purchase was
		// cancelled or paid is read from the RESPONSE_CODE extra that PlayStore put in the intent.
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, screen);
		// Lets the activity's handling of the result and any follow-up calls finish.
		settle();
	}

	/** The params of the calls the native side received under func, in order. */
	public static List<String> received(String func) {
		// Keeps the calls in log order; gives an empty list when func was never called.
		List<String> params = new ArrayList<String>();
		for (String[] call : ShadowNativeInterface.getCalls()) {
			if (call[0].equals(func)) {
				params.add(call[1]);
			}
		}
		return params;
	}
}
