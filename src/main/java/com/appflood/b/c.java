/*
 * Handles an image download's outcome: failure only logs the status code, while success takes the
 * bitmap, applies optional steps chosen by trans and round, and hands it on with this callback.
 */
package com.appflood.b;

import android.graphics.Bitmap;
import android.view.View;

import com.appflood.c.s;
import com.appflood.c_2;

final class c implements e {
	private boolean trans;
	private boolean round;
	final View a;

	c(boolean trans, boolean round,View tv) {
		this.trans = trans;
		this.round = round;
		this.a = tv;
	}

	@Override
	public final void a(int statusCode) {
		com.appflood.d.e.c("UI image download failed. statuscode = "+statusCode);
	}

	@Override
	public final void a(b image) {
		Bitmap bitmap = image.c();
		if(trans)
			bitmap = c_2.a(bitmap);
		if (round && bitmap != null)
			bitmap = c_2.a(bitmap,9.0F);
		s.a(new d(this, bitmap));
	}
}
