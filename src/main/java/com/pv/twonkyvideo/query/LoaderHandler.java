/*
 * Passes request completion messages to the loader's observers. It skips arg1 7, which marks a
 * request still waiting on its cursor observer.
 */
package com.pv.twonkyvideo.query;

import android.os.Handler;
import android.os.Message;

final class LoaderHandler extends Handler {

	final BrowseLoader loader;

	LoaderHandler(BrowseLoader browseloader) {
		super();
		loader = browseloader;
	}

	@Override
	public final void handleMessage(Message message) {
		String s;
		s = "Request done" + message.toString();
		if (message.arg1 != 7) {
			loader.setChanged();
			loader.notifyObservers(message);
		}
	}
}
