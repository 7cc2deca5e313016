/*
 * Delivers finished video query messages to the VideoResultLoader's observers on the handler's
 * thread and shows error details as toasts.
 */
package com.pv.twonkyvideo.query;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pv.twonkyvideo.app.ToastHelper;

final class VideoResultHandler extends Handler {

	final VideoResultLoader owner;
	
	VideoResultHandler(VideoResultLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message message) {
		if (message.what == 3) {
			owner.setChanged();
			owner.notifyObservers(message);
			// Prefers the bundle in obj, where VideoQueryTask puts it, and falls back to the
			// message's data bundle; messages with other what codes are ignored.
			Bundle resultExtra = (message.obj instanceof Bundle) ? (Bundle) message.obj : message.getData();
			// Shows a toast only for a non-zero code whose result bundle carries an error detail.
			if (message.arg1 != 0 && (resultExtra != null)
					&& resultExtra.containsKey("com.pv.twonkyvideo.errorDetail")) {
				ToastHelper.makeText(owner.context, 
						resultExtra.getString("com.pv.twonkyvideo.errorDetail"), 1).show();
			}				
		}		
	}
	
}
