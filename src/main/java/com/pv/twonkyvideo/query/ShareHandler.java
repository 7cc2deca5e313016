/*
 * Forwards every message from ShareTask to the FacebookShareOption's observers on the handler's
 * thread, whatever its what code.
 */
package com.pv.twonkyvideo.query;

import android.os.Handler;
import android.os.Message;

final class ShareHandler extends Handler {

	final FacebookShareOption owner;
	
	ShareHandler(FacebookShareOption owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message message) {
		owner.setChanged();
		owner.notifyObservers(message);
	}
	
}
