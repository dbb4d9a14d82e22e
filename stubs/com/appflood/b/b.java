package com.appflood.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the AppFlood SDK's downloaded image: the bytes fetched, giving their Bitmap.
 */
class b {

	private final byte[] data;

	b(byte[] data) {
		this.data = data;
	}

	/** The decoded image, or null when the bytes are no image. */
	Bitmap c() {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
