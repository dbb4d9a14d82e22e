/*
 * Handler created by MiniWorld; message code 1 reapplies the keep-screen window flag, and every
 * message then goes to the base Handler.
 */
package com.welnetor.miniworld;

import android.os.Handler;
import android.os.Message;

class WorldHandler extends Handler {

	final MiniWorld activity;

	WorldHandler(MiniWorld a) {
		this.activity = a;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == 1) {
			activity.applyKeepScreenFlag();
		}
		super.handleMessage(msg);
	}

}
