/*
 * Robolectric tests that drive c through its method a, using the constructor flags shown, and
 * check the log and a view's background. Native graphics mode is set so that PNG encoding,
 * decoding and getPixel give real pixel values.
 */
package com.appflood.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloadCallbackTest {

	View view = new View(RuntimeEnvironment.getApplication());

	@Test
	public void aFailedDownloadLogsItsStatusCode() {
		new c(true, true, view).a(404);
		// Reads the first message logged under that tag, so nothing may be logged there earlier in
		// the test.
		assertEquals("UI image download failed. statuscode = 404", ShadowLog.getLogsForTag("AppFlood").get(0).msg);
	}

	@Test
	public void aDownloadedImageLandsOnTheViewOnTheUiThreadAsAsked() {
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);

		new c(true, true, view).a(new b(png.toByteArray()));
		// Still null right after the call: the background appears only once idle runs the main
		// looper's queued work.
		assertNull(view.getBackground());
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(20, 20));
		// With both flags true the centre pixel is red and the corner pixel transparent.
		assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));

		// With both flags false the corner pixel of the shown bitmap is red too, unlike the
		// transparent corner above.
		new c(false, false, view).a(new b(png.toByteArray()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0));
	}
}
