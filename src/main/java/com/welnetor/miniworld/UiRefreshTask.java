/*
 * Runnable that sends message code 1 to the activity's handler, so the keep-screen flag is
 * reapplied on the handler's thread.
 */
package com.welnetor.miniworld;

import android.os.Message;

class UiRefreshTask implements Runnable {

	final MiniWorld activity;

	UiRefreshTask(MiniWorld a) {
		this.activity = a;
	}

	@Override
	public void run() {
		final Message message = this.activity.handler.obtainMessage();
		message.what = 1;
		message.sendToTarget();
	}
}
