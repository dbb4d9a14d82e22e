package com.appflood.b;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for the AppFlood SDK's UI step after an image download: sets the bitmap on the view
 * of the callback c.
 */
final class d implements Runnable {

	private final c a;
	private final Bitmap b;

	d(c callback, Bitmap bitmap) {
		this.a = callback;
		this.b = bitmap;
	}

	@Override
	public final void run() {
		a.a.setBackground(new BitmapDrawable(a.a.getResources(), b));
	}
}
