package com.appflood.b;

/**
 * Stand-in for the AppFlood SDK's image download callback: the status code of a failed download,
 * or the downloaded image.
 */
interface e {

	void a(int statusCode);

	void a(b image);
}
